/*
 * Bmob record type fetched by MainActivity's BmobQuery; Bmob maps each private field to a column
 * of the same name, exposed through a plain getter and setter. Only tupian is read by the code
 * here.
 */
package com.example.quanzhilongbiaoqingbao;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class Quanzhilong extends BmobObject {
	/**
	 * Image file of the record; null means no image. Its filename decides whether LoveAdapter
	 * shows it as a GIF or as a still image, and getFileUrl gives the address that MainActivity
	 * downloads.
	 */
	private BmobFile tupian;
	private String text;
	private String zhengwen;
	private String mingcheng;
	private String bieming;
	private String chicun;
	private String niandai;
	private String caizhi;
	private String cangyu;
	public BmobFile getTupian() {
		return tupian;
	}
	public void setTupian(BmobFile tupian) {
		this.tupian = tupian;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getZhengwen() {
		return zhengwen;
	}
	public void setZhengwen(String zhengwen) {
		this.zhengwen = zhengwen;
	}
	public String getMingcheng() {
		return mingcheng;
	}
	public void setMingcheng(String mingcheng) {
		this.mingcheng = mingcheng;
	}
	public String getBieming() {
		return bieming;
	}
	public void setBieming(String bieming) {
		this.bieming = bieming;
	}
	public String getChicun() {
		return chicun;
	}
	public void setChicun(String chicun) {
		this.chicun = chicun;
	}
	public String getNiandai() {
		return niandai;
	}
	public void setNiandai(String niandai) {
		this.niandai = niandai;
	}
	public String getCaizhi() {
		return caizhi;
	}
	public void setCaizhi(String caizhi) {
		this.caizhi = caizhi;
	}
	public String getCangyu() {
		return cangyu;
	}
	public void setCangyu(String cangyu) {
		this.cangyu = cangyu;
	}
}
