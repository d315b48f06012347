package pl.talronor.allwallpapersbase.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List and grid adapter over items of type T; each row view keeps its container of controls (C)
 * as its tag, so a recycled row is filled without looking its views up again.
 */
public abstract class BaseSegmentListAdapter<T, C> extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayout;
	private final List<T> items = new ArrayList<T>();

	/**
	 * headerLayout is for header rows, which no caller adds.
	 */
	public BaseSegmentListAdapter(Context context, int headerLayout, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.rowLayout = rowLayout;
	}

	/**
	 * Called once per inflated row; the result is stored as that row's tag.
	 */
	protected abstract C loadContentControlls(View convertView);

	/**
	 * The controlContainer is the tag of the row being reused, so every control must be set again
	 * for the new item.
	 */
	protected abstract void fillContentRow(View convertView, T object, C controlContainer, int position);

	public abstract void releaseImages();

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(rowLayout, parent, false);
			convertView.setTag(loadContentControlls(convertView));
		}
		fillContentRow(convertView, getItem(position), (C) convertView.getTag(), position);
		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items before it are added or
		// cleared.
		return position;
	}

	public void clearList() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Adding does not notify the list; call updateList once the batch is in.
	 */
	public void addItem(T item) {
		items.add(item);
	}

	public void addItems(List<T> newItems) {
		items.addAll(newItems);
	}

	public void updateList() {
		notifyDataSetChanged();
	}
}
