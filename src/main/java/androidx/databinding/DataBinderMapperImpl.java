/*
 * Maps the app's one data-binding layout to its binding class. getDataBinder checks the root
 * view's tag and builds ItemTemplateContentBindingImpl, and getLayoutId turns that tag back into
 * the layout id. convertBrIdToString names variable ids, and every other layout or id gets null or
 * 0.
 */
package androidx.databinding;

import android.view.View;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.databinding.ItemTemplateContentBindingImpl;

/**
 * What the data-binding compiler would generate: DataBindingUtil finds the binding of each data-binding layout here.
 * The app has one, layout/item_template_content, with one variable, templateItem (id 1).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Root tag of the binding layout's outer view. getDataBinder and getLayoutId both compare
     * against it, so it must match the tag in the layout exactly.
     */
    private static final String TAG_ITEM_TEMPLATE_CONTENT = "layout/item_template_content_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.item_template_content) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (TAG_ITEM_TEMPLATE_CONTENT.equals(tag)) {
                return new ItemTemplateContentBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for item_template_content is invalid. Received: " + tag);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here has several root views, so the view-array form always returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return TAG_ITEM_TEMPLATE_CONTENT.equals(tag) ? R.layout.item_template_content : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == 0 ? "_all" : id == 1 ? "templateItem" : null;
    }
}
