/*
 * Share popup holding four image buttons that all report to one click listener supplied by the
 * caller. The constructor inflates the layout, wires the buttons, then sets the window to full
 * width, content height, focusable, animated and with a transparent background. A touch released
 * on the content view above the pop_layout panel dismisses the popup.
 */
package com.dorlarel.feimang.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.dorlarel.feimang.R;

public class SelectPicPopupWindow extends PopupWindow {

    private ImageButton btn_qq, btn_weixin, btn_friend, btn_db;
    private View mMenuView;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the root's XML layout params, which is why the window
        // size is set explicitly below.
        mMenuView = inflater.inflate(R.layout.activity_fenxiang, null);
        btn_db = (ImageButton) mMenuView.findViewById(R.id.fengx_douban);
        btn_qq = (ImageButton) mMenuView.findViewById(R.id.fengx_qq);
        btn_friend = (ImageButton) mMenuView.findViewById(R.id.fengx_friend);
        btn_weixin = (ImageButton) mMenuView.findViewById(R.id.fengx_weixin);
        // 设置按钮监听
        btn_db.setOnClickListener(itemsOnClick);
        btn_qq.setOnClickListener(itemsOnClick);
        btn_friend.setOnClickListener(itemsOnClick);
        btn_weixin.setOnClickListener(itemsOnClick);

        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // 透明背景
        Drawable dw = context.getResources().getDrawable(R.color.transparent);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is relative to pop_layout's parent while getY is relative to mMenuView,
                // so the test is only correct when pop_layout sits directly inside the inflated
                // root.
                int panelTop = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                // Only ACTION_UP is tested; for example, with panelTop 300, a release at y=120
                // dismisses and one at y=450 keeps the popup open.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < panelTop) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root, including ones inside
                // the panel that no button handles.
                return true;
            }
        });

    }

}
