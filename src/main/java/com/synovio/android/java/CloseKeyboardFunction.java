/*
 * Native function that hides the soft keyboard for the host activity; it returns null in every
 * case, and any exception is logged through Deb rather than passed back to the caller.
 */
package com.synovio.android.java;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 关闭键盘
 */
@SuppressWarnings("unused")
public class CloseKeyboardFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            // 隐藏键盘
            if(context.getActivity().getCurrentFocus() != null){
                InputMethodManager imm = (InputMethodManager) context.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token comes from the focused view, so with no focused view the check
                // above skips the call; HIDE_NOT_ALWAYS leaves a keyboard that was shown with
                // SHOW_FORCED open.
                imm.hideSoftInputFromWindow(context.getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Deb.e("CloseKeyboard", e.getMessage());
            return null;
        }
        return null;
    }

}
