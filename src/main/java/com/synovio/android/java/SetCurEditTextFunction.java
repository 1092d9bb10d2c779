/*
 * AIR native extension function that walks the whole view tree of the extension's activity window.
 * It sets IME_FLAG_NO_EXTRACT_UI on each EditText it finds, using getAllChildViews to flatten the
 * tree. It reads no arguments, returns null, and logs any exception through Deb.
 */
package com.synovio.android.java;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SetCurEditTextFunction implements FREFunction{

	/**
	 * 递归获取对象的所有子视图
	 */
	private List<View> getAllChildViews(View v) {
		// Pre-order: each child is added before its own descendants, and the starting view itself
		// is never included.
		List<View> list = new ArrayList<View>();
		if (v instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) v;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View child = vp.getChildAt(i);
				list.add(child);
				list.addAll(getAllChildViews(child));
			}
		}
		return list;
	}

	@Override
	public FREObject call(FREContext context, FREObject[] objects) {
		try {
			Deb.d("SetCurEditText", "start");
			View view = context.getActivity().getWindow().getDecorView();
			Iterator<View> iterator = getAllChildViews(view).iterator();
			EditText focus = null;
			while (iterator.hasNext()) {
				View childview = iterator.next();
				if (childview instanceof EditText) {
					focus = (EditText) childview;
					// 禁止横屏时的全屏输入界面
					focus.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				}
			}
			// focus ends up holding the last EditText visited, so null here means the window
			// contained none.
			if (focus == null) {
				Deb.d("SetCurEditText", "focus is null");
			}
		} catch (Exception e) {
			Deb.e("SetCurEditText", e.getMessage());
		}
		return null;
	}

}
