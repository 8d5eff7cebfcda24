package cn.bmob.v3;

/**
 * Stand-in for the Bmob SDK's row base class: a row's columns fill the subclass's fields of the
 * same name.
 */
public class BmobObject {
}
