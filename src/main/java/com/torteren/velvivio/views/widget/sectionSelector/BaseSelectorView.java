/*
 * Abstract LinearLayout that shows a letter-grouped list with an index side bar and a filter box.
 * The constructor inflates the layout, looks up the child views, then wires the side bar and a
 * text watcher. init must be called before the bar is touched or text is typed, because both use
 * the adapter that init stores. init tags each item with an index letter, optionally sorts the
 * items and hands them to the adapter; each text change rebuilds a filtered, sorted list for the
 * adapter.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 带字母索引和过滤输入框的选择列表view
 */
public abstract class BaseSelectorView<T extends BaseSortModel, T2 extends BaseSortAdapter<T>> extends LinearLayout {
	protected ListView sortListView;
	protected SideBar sideBar;
	protected TextView dialog;
	protected T2 adapter;
	protected ClearEditText clearEditText;

	protected CharacterParser characterParser;
	/**
	 * filterData reads this list but never reassigns it; only init and setSourceDataList do.
	 */
	protected List<T> sourceDataList;

	protected PinyinComparator pinyinComparator;

	public BaseSelectorView(Context context) {
		super(context);
	}

	public BaseSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initLayout must run first so the findViewById calls in initView find the inflated
		// children.
		initLayout(context);
		initView();
		initEvent();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Any touch-down while the filter box has focus hides the soft keyboard; the event is
			// still dispatched normally.
			if(clearEditText.isFocused()){
				HideSoftInput(clearEditText.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param token
	 *            某个界面中的一个拥有焦点的控件的token
	 */
	private void HideSoftInput(IBinder token) {
		// A view not attached to a window has no token, so there is no keyboard to hide.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public ListView getSortListView() {
		return sortListView;
	}

	/**
	 * Subclasses may override this to inflate another layout, which must still hold the ids
	 * initView looks up.
	 */
	protected void initLayout(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.widget_city_selector, this, true);
	}

	protected void initView(){
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.widget_city_selector_side_bar);
		dialog = (TextView) findViewById(R.id.widget_city_selector_dialog);
		sideBar.setTextView(dialog);

		sortListView = (ListView) findViewById(R.id.widget_city_selector_city);

		clearEditText = (ClearEditText) findViewById(R.id.widget_city_selector_filter);
	}

	protected void initEvent(){
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Maps the touched letter's first char to a row through the adapter; -1 means no
				// row has that letter, so the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});


		clearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Filters on every keystroke rather than after editing ends.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	public void hideFilter(){
		clearEditText.setVisibility(View.GONE);
	}

	public void hideSideBar() {
		sideBar.setVisibility(View.GONE);
	}

	

	
	/**
	 * Shorthand overloads default useSideBar and preSort to true.
	 */
	public void init(List<T> items, T2 adapter, boolean useFilter){
		init(items, adapter, useFilter, true);
	}
	
	public void init(List<T> items, T2 adapter, boolean useFilter, boolean useSideBar){
		init(items, adapter, useFilter, useSideBar,true);
	}
	
	public void init(List<T> items, T2 adapter, boolean useFilter, boolean useSideBar,boolean preSort){

		sourceDataList = transformData(items);
		// 根据a-z进行排序源数据
		if (preSort) {
			// With preSort false the tagged items keep the caller's order.
			Collections.sort(sourceDataList, pinyinComparator);
		}
		this.adapter = adapter;
		this.adapter.setList(sourceDataList);
		sortListView.setAdapter(this.adapter);
		sideBar.setVisibility(useSideBar ? View.VISIBLE : View.GONE);
		clearEditText.setVisibility(useFilter ? View.VISIBLE : View.GONE);
	}

	/**
	 * Builds a new list holding the same item objects, each given an index letter. Example: a
	 * spelling starting with 'q' gives 'Q', one starting with '3' gives '#'. Every name must yield
	 * a non-empty spelling, because substring(0, 1) throws on an empty string.
	 */
	protected List<T> transformData(List<T> items){
		List<T> sortList = new ArrayList<T>();
		for (T item : items) {
			String sortString = characterParser
					.getSpelling(item.getNameForCompare())
					.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				item.setSortLetters(sortString.toUpperCase());
			} else {
				item.setSortLetters("#");
			}
			sortList.add(item);
		}
		return sortList;
	}

	// 根据输入框中的值来过滤数据并更新ListView
	protected void filterData(String filterStr) {
		List<T> filterDateList = new ArrayList<T>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter shows the whole source list, which the sort below then reorders in
			// place.
			filterDateList = sourceDataList;
		} else {
			filterDateList.clear();
			for (T item : sourceDataList) {
				if (isNameMatch(filterStr, item)) {
					filterDateList.add(item);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * True when the raw name contains the filter text anywhere, or its spelling starts with it;
	 * both tests are case-sensitive.
	 */
	public boolean isNameMatch(String filterStr,T item){
		String name = item.getNameForCompare();
		if (name.indexOf(filterStr) != -1
				|| characterParser.getSpelling(name).startsWith(
						filterStr)) {
			return true;
		}
		return false;
	}

	public List<T> getSourceDataList() {
		return sourceDataList;
	}

	/**
	 * Replaces only the list that filterData reads; the adapter keeps its rows until the next
	 * filter.
	 */
	public void setSourceDataList(List<T> sourceDataList) {
		this.sourceDataList = sourceDataList;
	}
}
