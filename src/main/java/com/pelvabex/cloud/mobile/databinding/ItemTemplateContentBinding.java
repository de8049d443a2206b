/*
 * Abstract data-binding class for one template content item. It holds the views of
 * item_template_content under descriptive names and leaves binding the item to a subclass through
 * setTemplateItem. The constructor receives every layout view, passes the binding bookkeeping to
 * ViewDataBinding, and stores the views callers use under new names, such as diver1 as focusHolder
 * and item_radio_group as enrollmentGroup.
 */
package com.pelvabex.cloud.mobile.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.pelvabex.cloud.mobile.entity.TemplateContentItem;
import com.pelvabex.cloud.mobile.entity.TemplateContentParent;
import com.pelvabex.cloud.mobile.publish.edit.CursorEditText;

/**
 * Binding base of layout/item_template_content (what the data-binding compiler would generate).
 */
public abstract class ItemTemplateContentBinding extends ViewDataBinding {
    //报名人数的控件组 baoming_group
    @NonNull
    public final Group enrollmentLayout;
    // binding_3 "5/50"
    @NonNull
    public final TextView wordCount;
    // diver1
    @NonNull
    public final View focusHolder;
    // edit_topc_group
    @NonNull
    public final Group topicLayout;
    // edit_topic
    @NonNull
    public final TextView topicButton;
    // edit_user
    @NonNull
    public final TextView atUserButton;
    // binding_1
    @NonNull
    public final CursorEditText contentEdit;
    // binding_4 报名人数
    @NonNull
    public final EditText numberEdit;
    // item_radio_group
    @NonNull
    public final RadioGroup enrollmentGroup;
    // item_title
    @NonNull
    public final TextView titleText;
    // item_unit
    @NonNull
    public final TextView unitText;
    // binding_2 最大长度/剩余字数
    @NonNull
    public final TextView lengthText;

    @Bindable
    protected TemplateContentParent templateItem;

    protected ItemTemplateContentBinding(Object bindingComponent, View root, int localFieldCount,
            Group baomingGroup, TextView wordCount, View diver1, Group editTopcGroup, TextView editTopic,
            TextView editUser, RadioButton itemAnyRadio, CursorEditText contentEdit, EditText numberEdit,
            RadioButton itemNumberRadio, RadioGroup itemRadioGroup, TextView itemTitle, TextView itemUnit,
            TextView lengthText, View topDiver) {
        // ViewDataBinding needs the binding component, the root view and the count of observed
        // local fields before any view field is assigned.
        super(bindingComponent, root, localFieldCount);
        this.enrollmentLayout = baomingGroup;
        this.wordCount = wordCount;
        this.focusHolder = diver1;
        this.topicLayout = editTopcGroup;
        this.topicButton = editTopic;
        this.atUserButton = editUser;
        this.contentEdit = contentEdit;
        this.numberEdit = numberEdit;
        this.enrollmentGroup = itemRadioGroup;
        this.titleText = itemTitle;
        this.unitText = itemUnit;
        this.lengthText = lengthText;
    }

    /**
     * Implemented by the concrete binding; the annotation allows null as the argument.
     */
    public abstract void setTemplateItem(@Nullable TemplateContentItem templateItem);
}
