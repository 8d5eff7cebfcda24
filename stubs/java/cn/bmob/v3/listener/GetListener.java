package cn.bmob.v3.listener;

/** Stand-in for the Bmob SDK's callback of a one-object query. */
public abstract class GetListener<T> {
	public abstract void onSuccess(T object);

	public abstract void onFailure(int code, String msg);
}
