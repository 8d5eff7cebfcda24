/*
 * Holds one boolean flag; MainActivity shows a pop-up ad only when it is true.
 */
package com.example.quanzhilongbiaoqingbao;

public class Guanggao {
	private boolean yes;

	public boolean getYes() {
		return yes;
	}

	public void setYes(boolean yes) {
		this.yes = yes;
	}
}
