/*
 * PopupWindow whose content is a vertical RecyclerView driven by PopupWindowAdapter. The
 * constructor fills the list with the given strings, and setOnItemClickListener adapts the
 * adapter's item callback to OnItemClickListener.
 */
package lib.mobile.app.common.ui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvabex.cloud.mobile.util.view.popupwindow.PopupWindowAdapter;

import java.util.List;

/**
 * 下拉操作菜单：按行列出文字，点击某行回调 OnItemClickListener（由调用方自行 dismiss）。
 */
public class ActionPopupMenu extends PopupWindow {
    private final PopupWindowAdapter adapter = new PopupWindowAdapter();

    public ActionPopupMenu(Context context, List<String> items) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        adapter.setNewData(items);
        setContentView(list);
        // The background, together with outside touch and focus, lets a tap outside the popup or
        // the back key close it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // The clicked item itself is dropped; the listener receives the adapter and the position
        // and reads the text through the adapter.
        adapter.setItemClickListener((item, position) -> listener.onItemClick(adapter, position));
    }

    public interface OnItemClickListener {
        void onItemClick(PopupWindowAdapter adapter, int position);
    }
}
