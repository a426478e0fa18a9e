package com.dorveria.handshake.common.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorveria.handshake.common.util.collection.ListUtil;
import com.dorveria.handshake.common.model.bus.PrefsStore;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>以 JSON 形式把 List 存到 {@link PrefsStore} 中</p>
 *
 */
public class JsonListStore<T extends JsonListStore.Matchable> {

	private final String storageKey;

	/**
	 * @param storageKey PrefsStore 中保存的 KEY
	 */
	public JsonListStore(String storageKey) {
		this.storageKey = storageKey;
	}

	/**
	 * 在 List 中查找当前对象，如果存在则删除（使用 {@link Matchable#matches(Matchable)}
	 * 查找，不会直接用 List 的 contains() 方法）
	 *
	 * @param item 要删除的元素
	 */
	public void removeItem(T item) {
		// An empty key or a null item makes this a no-op.
		if (TextUtils.isEmpty(storageKey) || item == null) return;
		Gson gson = new Gson();
		String jsonList = PrefsStore.CityPrefs.getString(storageKey);
		// The element type comes from item's runtime class, so stored entries parse as that class.
		// Gson returns null for a null string.
		List<T> list = gson.fromJson(jsonList, new ListTypeToken(item.getClass()));
		// Writes back only when an entry was actually removed.
		if (removeMatching(list, item)) {
			PrefsStore.CityPrefs.putString(storageKey, gson.toJson(list));
		}
	}

	/**
	 * 在 List 中查找与当前对象匹配的 item
	 *
	 * @param item 匹配对象
	 * @return 返回列表中找到的第一个匹配对象，使用
	 * {@link Matchable#matches(Matchable)}查找，不会直接用 List 的 contains()
	 * 方法）
	 */
	public T findItem(T item) {
		if (TextUtils.isEmpty(storageKey) || item == null) return null;
		Gson gson = new Gson();
		String jsonList = PrefsStore.CityPrefs.getString(storageKey);
		List<T> list = gson.fromJson(jsonList, new ListTypeToken(item.getClass()));
		if (list != null) {
			for (T i : list) {
				// Calls matches on the stored entry with the argument, which matters if matches is
				// not symmetric.
				if (i.matches(item)) return i;
			}
		}
		return null;
	}

	/**
	 * 将对应的 item 添加到 JSON List 当中，如果 List 中已存在，将会被删除（使用
	 * {@link #removeItem(Matchable)} 的逻辑）
	 *
	 * @param item 添加到 List 中的对象
	 */
	public void putItem(T item) {
		if (TextUtils.isEmpty(storageKey) || item == null) return;
		Gson gson = new Gson();
		String jsonList = PrefsStore.CityPrefs.getString(storageKey);
		List<T> list = gson.fromJson(jsonList, new ListTypeToken(item.getClass()));
		if (list == null) {
			list = new ArrayList<T>();
		} else {
			// Removes only the first match, then appends, so the latest put ends up last.
			removeMatching(list, item);
		}
		list.add(item);
		PrefsStore.CityPrefs.putString(storageKey, gson.toJson(list));
	}

	/**
	 * 移除 list 列表中对应的匹配对象
	 */
	private boolean removeMatching(List<T> list, T item) {
		if (ListUtil.isEmpty(list) || item == null) return false;
		Iterator<T> iter = list.iterator();
		while (iter.hasNext()) {
			if (iter.next().matches(item)) {
				iter.remove();
				// Stops after the first match, so any duplicates stay in the list.
				return true;
			}
		}
		return false;
	}

	public interface Matchable {

		boolean matches(Matchable item);

	}

	/**
	 * Describes List<elementType> with no owner, so Gson knows the element class.
	 */
	private final class ListTypeToken implements ParameterizedType {

		@Override
		public Type getOwnerType() {
			return null;
		}

		@Override
		public Type getRawType() {
			return rawType;
		}

		@Override
		public Type[] getActualTypeArguments() {
			return typeArguments;
		}

		private final Class rawType = List.class;

		private final Type[] typeArguments = new Type[1];

		private ListTypeToken(Type elementType) {
			typeArguments[0] = elementType;
		}

	}

}
