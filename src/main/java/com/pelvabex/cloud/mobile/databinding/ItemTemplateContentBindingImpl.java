/*
 * Binds a template content item's text to a row with two edit fields, a word-count label and a
 * remaining-count label, and writes user edits back into the item. setTemplateItem and changes to
 * the observed content field set bits in mDirtyFlags and request a rebind. executeBindings takes
 * and clears those bits under lock, reads maxLength and content, then sets texts and the counter
 * colour. Text watchers holding the inverse listeners are attached only on a pass that carries the
 * invalidate-all bit, which the constructor sets through invalidateAll. Both edit fields share one
 * content field, so typing in either one updates the other on the next rebind.
 */
package com.pelvabex.cloud.mobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.TemplateContentParent;

public class ItemTemplateContentBindingImpl extends ItemTemplateContentBinding  {

    /**
     * No included layouts, so mapBindings is given null here.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to their slots in the bindings array. Slots 0 to 4 are views found by tag,
        // which the constructor clears; slots 5 to 15 are found only by id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_diver, 5);
        sViewsWithIds.put(R.id.item_title, 6);
        sViewsWithIds.put(R.id.edit_topic, 7);
        sViewsWithIds.put(R.id.edit_user, 8);
        sViewsWithIds.put(R.id.edit_topc_group, 9);
        sViewsWithIds.put(R.id.diver1, 10);
        sViewsWithIds.put(R.id.item_radio_group, 11);
        sViewsWithIds.put(R.id.item_any_radio, 12);
        sViewsWithIds.put(R.id.item_number_radio, 13);
        sViewsWithIds.put(R.id.item_unit, 14);
        sViewsWithIds.put(R.id.baoming_group, 15);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers
    public InverseBindingListener contentEditChangeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of templateItem.content.get()
            String text = TextViewBindingAdapter.getTextString(contentEdit);
            TemplateContentParent item = templateItem;
            if (item != null) {
                ObservableField<String> content = item.content;
                if (content != null) {
                    content.set(text);
                }
            }
        }
    };
    /**
     * Same as the contentEdit listener but reads numberEdit, writing into the same content field.
     */
    public InverseBindingListener numberEditChangeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of templateItem.content.get()
            String text = TextViewBindingAdapter.getTextString(numberEdit);
            TemplateContentParent item = templateItem;
            if (item != null) {
                ObservableField<String> content = item.content;
                if (content != null) {
                    content.set(text);
                }
            }
        }
    };

    public ItemTemplateContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the size of the bindings array, covering slots 0 to 15 used by the other
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    public ItemTemplateContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots tracked; slot 0 is the content field.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Group) bindings[15]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[10]
            , (androidx.constraintlayout.widget.Group) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.RadioButton) bindings[12]
            , (com.pelvabex.cloud.mobile.publish.edit.CursorEditText) bindings[1]
            , (android.widget.EditText) bindings[4]
            , (android.widget.RadioButton) bindings[13]
            , (android.widget.RadioGroup) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[5]
            );
        this.wordCount.setTag(null);
        this.contentEdit.setTag(null);
        this.numberEdit.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.lengthText.setTag(null);
        setRootTag(root);
        // Sets the invalidate-all bit so the first executeBindings fills every view and attaches
        // the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing, which drops other pending bits; 0x4 alone still
                // passes every 0x7 check in executeBindings, so a full pass follows.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the templateItem variable; any other id returns false to show the value was not
        // used.
        if (1 == variableId) {
            setTemplateItem((com.pelvabex.cloud.mobile.entity.TemplateContentItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTemplateItem(@Nullable com.pelvabex.cloud.mobile.entity.TemplateContentItem TemplateItem) {
        this.templateItem = TemplateItem;
        synchronized(this) {
            // Bit 0x2 records that the item itself was replaced.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the one registered by updateRegistration(0, content) in
                // executeBindings.
                return markContentDirty((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    public final boolean markContentDirty(androidx.databinding.ObservableField<java.lang.String> Content, int fieldId) {
        // Field id 0 is the whole-value change that ObservableField.set reports; other ids are
        // ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits together under the lock means a change that arrives during
        // binding sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TemplateContentParent templateItemParent = templateItem;
        java.lang.String contentString = null;
        java.lang.String wordCountText = null;
        int contentLength = 0;
        boolean contentEmpty = false;
        int wordCountColor = 0;
        int templateItemMaxLength = 0;

        // Any of bits 0x1, 0x2 or 0x4 forces the values to be recomputed.
        if ((dirtyFlags & 0x7L) != 0) {
                ObservableField<String> content = null;
                // A null item leaves maxLength at 0 and content null.
                if (templateItemParent != null) {
                    // read templateItem.maxLength
                    templateItemMaxLength = templateItemParent.maxLength;
                    // read templateItem.content
                    content = templateItemParent.content;
                }
                // Moves listener slot 0 to the current content field, so a replaced or null item
                // stops old field changes from marking this binding dirty.
                updateRegistration(0, content);

                if (content != null) {
                    // read templateItem.content.get()
                    contentString = content.get();
                }
                // Null content counts as length 0.
                contentLength = ((contentString != null) ? contentString.length() : 0);
                // Example: content "hello", maxLength 20 gives "5", then the divider string, then
                // "20" as the counter text.
                java.lang.String lengthWithDivider = contentLength + wordCount.getResources().getString(R.string.divider);
                contentEmpty = contentLength == 0;
                // With a null item, maxLength is 0, so this is false and the counter uses the
                // over-limit colour.
                boolean belowMaxLength = contentLength < templateItemMaxLength;
                if ((dirtyFlags & 0x7L) != 0) {
                    // Bits 0x20, 0x40, 0x8 and 0x10 are set only on this local copy to pick which
                    // values below get computed; they are never stored back.
                    if (contentEmpty) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if ((dirtyFlags & 0x7L) != 0) {
                    if (belowMaxLength) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                java.lang.String countWithMax = lengthWithDivider + templateItemMaxLength;
                wordCountColor = ViewDataBinding.getColorFromResource(wordCount, belowMaxLength ? R.color.color_999999 : R.color.eb4508);
                wordCountText = String.valueOf(countWithMax);
        }

        // Example: maxLength 20 with 5 characters gives remainingText "15"; with 25 characters it
        // gives "-5".
        java.lang.String maxLengthText = ((dirtyFlags & 0x40L) != 0) ? String.valueOf(templateItemMaxLength) : null;
        java.lang.String remainingText = ((dirtyFlags & 0x20L) != 0) ? String.valueOf(templateItemMaxLength - contentLength) : null;
        java.lang.String remainCountText = null;
        if ((dirtyFlags & 0x7L) != 0) {
            // empty content shows the limit, otherwise the characters left
            remainCountText = contentEmpty ? maxLengthText : remainingText;
        }

        if ((dirtyFlags & 0x7L) != 0) {
            this.wordCount.setTextColor(wordCountColor);
            TextViewBindingAdapter.setText(this.wordCount, wordCountText);
            // Both edit fields get the same string. TextViewBindingAdapter.setText leaves a view
            // alone when its text already matches, so a write-back from a watcher does not keep
            // looping.
            TextViewBindingAdapter.setText(this.contentEdit, contentString);
            TextViewBindingAdapter.setText(this.numberEdit, contentString);
            TextViewBindingAdapter.setText(this.lengthText, remainCountText);
        }
        // Watchers are attached only on a pass carrying the invalidate-all bit.
        if ((dirtyFlags & 0x4L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.contentEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, contentEditChangeListener);
            TextViewBindingAdapter.setTextWatcher(this.numberEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, numberEditChangeListener);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffff_ffff_ffff_ffffL;
    /* flag mapping
        flag 0 (0x1L): templateItem.content
        flag 1 (0x2L): templateItem
        flag 2 (0x4L): invalidate all / text watchers
        flag 3 (0x8L): content length >= templateItem.maxLength
        flag 4 (0x10L): content length < templateItem.maxLength
        flag 5 (0x20L): content is not empty
        flag 6 (0x40L): content is empty
    flag mapping end*/
}
