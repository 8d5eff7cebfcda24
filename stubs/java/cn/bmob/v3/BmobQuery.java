package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bmob SDK's query: reads a table (TableName.json) or one object
 * (TableName/objectId.json) over HTTP from the cloud at Bmob.server() on a background thread, and
 * calls the listener back on the main thread. The table is the listener's type argument.
 */
public class BmobQuery<T> {
	private static final Gson GSON = new Gson();
	private int limit = 10;

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void findObjects(Context context, final FindListener<T> listener) {
		new Thread(() -> {
			try {
				Class<T> table = table(listener);
				List<T> rows = new ArrayList<T>();
				// Unlike the Bmob SDK, which sends the query and its limit to the Bmob server,
				// this reads the whole TableName.json from Bmob.server() and keeps its first limit
				// rows in file order.
				for (JsonElement row : JsonParser.parseString(read(table.getSimpleName() + ".json")).getAsJsonArray()) {
					if (rows.size() < limit) {
						rows.add(GSON.fromJson(row, table));
					}
				}
				post(() -> listener.onSuccess(rows));
			} catch (Exception e) {
				post(() -> listener.onError(9015, e.toString()));
			}
		}).start();
	}

	public void getObject(Context context, final String objectId, final GetListener<T> listener) {
		new Thread(() -> {
			try {
				Class<T> table = table(listener);
				T object = GSON.fromJson(read(table.getSimpleName() + "/" + objectId + ".json"), table);
				post(() -> listener.onSuccess(object));
			} catch (Exception e) {
				post(() -> listener.onFailure(9015, e.toString()));
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<T> table(Object listener) {
		return (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	private static String read(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(new URL(Bmob.server()), path).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
