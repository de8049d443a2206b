/*
 * Binds each TemplateContentItem to a row whose content EditText, optional enrollment number box,
 * topic and '@' buttons and length label are set up from the item's flags. Binding stores the
 * row's live Editable in item.contentEditable, and insertMention, countMentions and
 * restoreMentionSpans read and edit that Editable directly. They act only on the first item with
 * showTopic, and insertMention and restoreMentionSpans need its row bound first. A mention is a
 * LinkSpan whose text is the id, whose url is the visible '#name' or '@name', and whose selected
 * flag is true for topics. A shared MentionWatcher reports typed '@' and '#' through
 * mentionListener and trims a mention on backspace, while tapped spans call back into
 * keepCursorOutsideSpan.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.databinding.ItemTemplateContentBinding;
import com.pelvabex.cloud.mobile.entity.HotUsers;
import com.pelvabex.cloud.mobile.entity.OpsEntity;
import com.pelvabex.cloud.mobile.entity.TemplateContentItem;
import com.pelvabex.cloud.mobile.entity.Topic;
import com.pelvabex.cloud.mobile.util.LogUtils;

import app.publish.media.LinkSpan;
import app.publish.media.MaxExceededListener;
import app.publish.media.NumberLimitWatcher;
import app.publish.media.MentionListener;
import app.ui.outline.RoundOutlineProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TemplateContentAdapter extends RecyclerView.Adapter<TemplateContentAdapter.TemplateViewHolder> {
    /**
     * Cap on the spans countMentions counts; hasRoom stops new topics at this value, while
     * isWithinLimit still accepts exactly this many.
     */
    public final int maxMentions = 10;

    public List<TemplateContentItem> items = new ArrayList<>();

    public MaxExceededListener tipCallback;

    public MentionListener mentionListener;

    public RoundOutlineProvider outlineProvider = new RoundOutlineProvider();

    /**
     * One instance is added to every topic-enabled content field; sharing works because
     * beforeTextChanged resets lastLength right before each afterTextChanged of the same edit.
     */
    public MentionWatcher mentionWatcher = new MentionWatcher();


    public void setTipCallback(MaxExceededListener tipCallback) {
        this.tipCallback = tipCallback;
    }

    public void setMentionListener(MentionListener mentionListener) {
        this.mentionListener = mentionListener;
    }

    /**
     * A null argument becomes an empty list, so items stays non-null here; the caller's list
     * object itself is kept, not a copy, and every row is rebound.
     */
    public void setItems(List<TemplateContentItem> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflating with a null parent drops the root's XML layout attributes, so the
        // RecyclerView's layout manager supplies the item's layout params.
        ItemTemplateContentBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.item_template_content, null, false);
        return new TemplateViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        // A position past the end of items leaves the row as it was.
        if (position < items.size()) {
            // Both fields are emptied first so text from an earlier bind does not linger before
            // the new item's text is set.
            Editable editable = holder.binding.contentEdit.getText();
            if (editable != null) {
                editable.clear();
            }
            Editable numberText = holder.binding.numberEdit.getText();
            if (numberText != null) {
                numberText.clear();
            }
            final TemplateContentItem item = items.get(position);
            holder.binding.setVariable(1, item);


            // Items whose typeId is the publish_dongtai string resource get no title.
            if (item.typeId == R.string.publish_dongtai) {
                holder.binding.titleText.setVisibility(View.GONE);
            } else {
                holder.binding.titleText.setVisibility(View.VISIBLE);
                holder.binding.titleText.setText(item.title);
            }


            // showNumber 1 limits the content field to integers and 2 also allows a decimal point;
            // any other value leaves whatever input type the field already had.
            if (item.showNumber == 1) {
                holder.binding.contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (item.showNumber == 2) {
                holder.binding.contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            holder.binding.contentEdit.setText(item.getContentText());
            holder.binding.contentEdit.setHint(item.hint);
            if (item.lines == 1) {
                holder.binding.contentEdit.setLines(item.lines);
                holder.binding.contentEdit.setSingleLine(true);
            } else {
                holder.binding.contentEdit.setSingleLine(false);
                holder.binding.contentEdit.setLines(item.lines);
                holder.binding.contentEdit.setMaxLines(item.lines);
            }
            // LinkMovementMethod passes taps on clickable spans to their onClick, which is how the
            // mention spans get their tap handling.
            holder.binding.contentEdit.setMovementMethod(LinkMovementMethod.getInstance());
            // Read after setText, because setText installs a new Editable; the mention methods
            // later edit and count this object, so a reference taken earlier would not see the
            // field's text.
            item.contentEditable = holder.binding.contentEdit.getText();
            // A maxLength of 0 or less adds no filter. The filter is set on the Editable itself,
            // so it also cuts text that code inserts; insertMention's own length check keeps a
            // mention from being cut.
            if (item.maxLength > 0) {
                InputFilter[] inputFilters = {new InputFilter.LengthFilter(item.maxLength)};  //输入限制
                holder.binding.contentEdit.setFilters(inputFilters);
            }

            if (item.showEnrollment) {
                //是否显示 不限制和确切人数输入框
                holder.binding.enrollmentLayout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the content field's space in the layout while
                // the enrollment controls are shown.
                holder.binding.contentEdit.setVisibility(View.INVISIBLE);
                holder.binding.unitText.setText(item.unit);

                holder.binding.enrollmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // The unlimited option clears the item's content and marks it optional,
                        // then disables the number box and moves focus to focusHolder so focus
                        // leaves that box; the exact-count option makes the item required again
                        // and focuses the number box.
                        if (i == R.id.item_any_radio) {
                            item.notNull = false;
                            item.content.set("");
                            holder.binding.numberEdit.setEnabled(false);
                            holder.binding.numberEdit.setFocusable(false);
                            holder.binding.focusHolder.requestFocus();
                            holder.binding.focusHolder.requestFocusFromTouch();
                        } else if (i == R.id.item_number_radio) {
                            item.notNull = true;
                            holder.binding.numberEdit.setEnabled(true);
                            holder.binding.numberEdit.setFocusable(true);
                            holder.binding.numberEdit.setFocusableInTouchMode(true);
                            holder.binding.numberEdit.requestFocus();
                            holder.binding.numberEdit.requestFocusFromTouch();
                        }
                    }
                });

                // The number box starts with the same content text as the hidden content field.
                holder.binding.numberEdit.setText(item.getContentText());
                if (item.showNumber > 0 && item.maxNumber > 0) {
                    NumberLimitWatcher numberLimitWatcher = new NumberLimitWatcher(tipCallback, item);
                    holder.binding.numberEdit.addTextChangedListener(numberLimitWatcher);
                    // The watcher is kept in the view's tag so that a later bind of an item
                    // without a number limit can find it and remove it.
                    holder.binding.numberEdit.setTag(numberLimitWatcher);
                } else {
                    if (holder.binding.numberEdit.getTag() instanceof NumberLimitWatcher) {
                        holder.binding.numberEdit.removeTextChangedListener((NumberLimitWatcher) holder.binding.numberEdit.getTag());
                    }
                }
                if (item.showNumber == 1) {
                    holder.binding.numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (item.showNumber == 2) {
                    holder.binding.numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
            } else {
                holder.binding.enrollmentLayout.setVisibility(View.GONE);
                holder.binding.contentEdit.setVisibility(View.VISIBLE);
                if (holder.binding.numberEdit.getTag() instanceof NumberLimitWatcher) {
                    holder.binding.numberEdit.removeTextChangedListener((NumberLimitWatcher) holder.binding.numberEdit.getTag());
                }
            }

            // This runs whether or not the enrollment layout is shown, so an enrollment item with
            // a limit gets a limit watcher on both fields.
            if (item.showNumber > 0 && item.maxNumber > 0) {
                NumberLimitWatcher numberLimitWatcher = new NumberLimitWatcher(tipCallback, item);
                holder.binding.contentEdit.addTextChangedListener(numberLimitWatcher);
                holder.binding.contentEdit.setTag(numberLimitWatcher);
            } else {
                if (holder.binding.contentEdit.getTag() instanceof NumberLimitWatcher) {
                    holder.binding.contentEdit.removeTextChangedListener((NumberLimitWatcher) holder.binding.contentEdit.getTag());
                }
            }

            // Only rows with showTopic get the topic and '@' buttons and the MentionWatcher; the
            // mention methods below also act only on the first such item.
            if (item.showTopic) {
                holder.binding.topicLayout.setVisibility(View.VISIBLE);
                holder.binding.topicButton.setOutlineProvider(outlineProvider);
                holder.binding.atUserButton.setOutlineProvider(outlineProvider);
                // Across this adapter, onMentionTopic is signalled for # and onMentionUser for @,
                // the same pairing MentionWatcher uses.
                holder.binding.topicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mentionListener != null) {
                            mentionListener.onMentionTopic();
                        }
                    }
                });
                holder.binding.atUserButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mentionListener != null) {
                            mentionListener.onMentionUser();
                        }
                    }
                });
                holder.binding.contentEdit.addTextChangedListener(mentionWatcher);
            } else {
                holder.binding.contentEdit.setBackgroundColor(Color.TRANSPARENT);
                holder.binding.topicLayout.setVisibility(View.GONE);
                holder.binding.contentEdit.removeTextChangedListener(mentionWatcher);
            }

            if (item.showTitleLength) {
                holder.binding.lengthText.setVisibility(View.VISIBLE);
                // Shows the maximum length allowed, not the current count.
                holder.binding.lengthText.setText(String.valueOf(item.maxLength));
            } else {
                holder.binding.lengthText.setVisibility(View.GONE);
            }
        }

    }

    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        public ItemTemplateContentBinding binding;

        public TemplateViewHolder(ItemTemplateContentBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Keeps the holder out of the recycled-view pool, so its views, with this item's
            // watchers, filters and listeners still attached, are not handed to another position.
            setIsRecyclable(false);
        }
    }

    /**
     * Inserts up to two mentions, a topic when topicId and topicName are both non-empty and then a
     * user when userId and userName are. optString gives an empty string for a missing key, so an
     * absent pair is skipped, and a null object does nothing.
     */
    public void insertFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        String topicId = jsonObject.optString("topicId");
        String topicName = jsonObject.optString("topicName");
        if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicName)) {
            Topic topic = new Topic();
            topic.id = topicId;
            topic.title = topicName;
            // insertMention takes its value as JSON, so the topic is serialized here and parsed
            // back there.
            insertMention(R.string.edit_topic, new Gson().toJson(topic));
        }

        String userId = jsonObject.optString("userId");
        String userName = jsonObject.optString("userName");
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
            HotUsers hotUsers = new HotUsers();
            hotUsers.setUserId(userId);
            hotUsers.setNickName(userName);
            insertMention(R.string.edit_hotuser, new Gson().toJson(hotUsers));
        }
    }

    /**
     * Example: with 10 selected spans isWithinLimit is true while hasRoom is false, so 10 topics
     * are valid but typing another '#' no longer asks for a topic.
     */
    public boolean isWithinLimit() {
        return countMentions() <= maxMentions;
    }

    public boolean hasRoom() {
        return countMentions() < maxMentions;
    }

    /**
     * Counts selected LinkSpans in the first showTopic item; this adapter sets selected only for
     * topics, so user mentions are not counted. Returns 0 when items is null, no item has
     * showTopic, or that item's Editable is not yet bound.
     */
    public final int countMentions() {
        if (items == null) {
            return 0;
        }
        int mentions = 0;
        for (TemplateContentItem item : items) {
            if (!item.showTopic) {
                continue;
            }
            if (item.contentEditable != null) {
                LinkSpan[] linkSpans = item.contentEditable.getSpans(0, item.contentEditable.length(), LinkSpan.class);
                for (LinkSpan linkSpan : linkSpans) {
                    if (linkSpan.isSelected()) {
                        mentions++;
                    }
                }
            }
            // Stops after the first showTopic item, the same item insertMention edits.
            break;
        }
        return mentions;
    }

    /**
     * Inserts a mention span at the cursor of the first showTopic item, reusing a '@' or '#'
     * already typed just before the cursor. Nothing changes if items is null or empty, the value
     * or parsed name is empty, that item is unbound, or the result would pass maxLength, in which
     * case tipCallback is told.
     */
    public void insertMention(int type, String value) {
        if (items == null || items.isEmpty() || TextUtils.isEmpty(value)) {
            return;
        }
        String name = "";
        String id = "";
        String prefix = "@";
        boolean selected = false;
        // type is a string resource id: edit_hotuser parses a HotUsers and uses '@', edit_topic
        // parses a Topic, uses '#' and marks the span selected; any other type leaves name empty
        // and returns at the check below.
        if (type == R.string.edit_hotuser) {
            HotUsers hotUser = new Gson().fromJson(value, HotUsers.class);
            name = hotUser.getNickName();
            id = hotUser.getUserId();
            selected = false;
            prefix = "@";
        } else if (type == R.string.edit_topic) {
            Topic topic = new Gson().fromJson(value, Topic.class);
            name = topic.title;
            id = topic.id;
            selected = true;
            prefix = "#";
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        for (TemplateContentItem item : items) {
            // 点击@或#，只操作主贴内容
            if (!item.showTopic) {
                continue;
            }
            // An unbound first showTopic item ends the call; later items are not tried.
            if (item.contentEditable == null) {
                return;
            }

            // The check adds the prefix length even when the prefix is already typed. Example:
            // maxLength 100 with 95 characters accepts "#" + "news" (total 100) and rejects
            // "#music" (total 101). A maxLength of 0 or less sets no limit.
            if (item.maxLength > 0 && item.contentEditable.length() + prefix.length() + name.length() > item.maxLength) {
                if (tipCallback != null) {
                    tipCallback.onMaxExceeded("最多只能输入" + item.maxLength + "个字");
                }
                return;
            }

            // getSelectionStart gives -1 when the Editable has no selection; that case appends at
            // the end below.
            int cursorIndex = Selection.getSelectionStart(item.contentEditable);
            LogUtils.i("cursorIndex : " + cursorIndex);
            // With no content the prefixed name is appended and later re-spanned from index 0.
            if (TextUtils.isEmpty(item.getContentText())) {
                name = prefix + name;
                item.contentEditable.append(name);
                cursorIndex = 0;
            } else {
                LogUtils.i("cursorIndex where :  " + cursorIndex);
                // With no cursor, a trailing prefix counts as already typed, so only the name is
                // appended. Example: 'hi #' with 'news' gives 'hi #news' and cursorIndex 4; below,
                // name becomes '#news' and cursorIndex drops to 3, so the span covers the typed
                // '#'.
                if (cursorIndex < 0) {
                    cursorIndex = item.contentEditable.length();
                    if (item.getContentText().endsWith(prefix)) {
                        item.contentEditable.append(name);
                    } else {
                        name = prefix + name;
                        item.contentEditable.append(name);
                    }
                } else {
                    // At index 0 there is no character before the cursor to reuse, so the prefix
                    // is added unless the name already starts with it.
                    if (cursorIndex == 0) {
                        if (!name.startsWith(prefix)) {
                            name = prefix + name;
                        }
                        item.contentEditable.insert(cursorIndex, name);
                    } else {
                        // Either '@' or '#' right before the cursor is taken as the typed trigger,
                        // and only the name is inserted after it.
                        char c = item.getContentText().charAt(cursorIndex - 1);
                        LogUtils.i("cursorIndex  c : " + c);
                        if (c == '@' || c == '#') {
                            item.contentEditable.insert(cursorIndex, name);
                        } else {
                            name = prefix + name;
                            item.contentEditable.insert(cursorIndex, name);
                        }
                    }
                }
            }
            // A name still lacking the prefix means a typed trigger character was reused; the span
            // text gets the prefix and starts one position earlier to cover that character.
            // Example: 'hello #' with cursor 7 and 'news' gives 'hello #news', name '#news',
            // cursorIndex 6.
            if (!name.startsWith(prefix)) {
                name = prefix + name;
                if (cursorIndex != 0) {
                    cursorIndex = cursorIndex - 1;
                }
            }
            // The span keeps the id as its text and the visible mention as its url;
            // deleteSpanAtCursor uses the url length to find where the mention ends.
            SpannableString spannableString = new SpannableString(name);
            LinkSpan span = new MentionClickSpan(this);
            span.setText(id);
            span.setUrl(name);
            span.setSelected(selected);
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            LogUtils.i("replace start : " + cursorIndex + "  end : " + (cursorIndex + spannableString.length()) + " span : " + spannableString.length());
            // Replaces the inserted plain text with the same characters carrying the span, so the
            // length is unchanged and the maxLength filter has nothing to cut.
            item.contentEditable.replace(cursorIndex, cursorIndex + spannableString.length(), spannableString);
            break;
        }
    }

    /**
     * Rebuilds each item's text from its saved ops JSON in contentHtml by appending to
     * item.contentEditable after any text already there, so rows must be bound first. Items with
     * empty contentHtml or no ops are skipped.
     */
    public void restoreMentionSpans() {
        for (TemplateContentItem item : items) {
            if (TextUtils.isEmpty(item.contentHtml)) {
                continue;
            }
            OpsEntity opsEntity = new Gson().fromJson(item.contentHtml, OpsEntity.class);
            List<OpsEntity.OpsBean> ops = opsEntity.getOps();
            if (ops == null || ops.size() == 0) {
                continue;
            }
            String topicIds = item.topicIds;
            List<String> topicIdList = new ArrayList<>();
            if (!TextUtils.isEmpty(topicIds)) {
                topicIdList = Arrays.asList(topicIds.split(","));
            }

            String atUserIds = item.atUserIds;
            List<String> userIdList = new ArrayList<>();
            if (!TextUtils.isEmpty(atUserIds)) {
                userIdList = Arrays.asList(atUserIds.split(","));
            }
            // topicIds and atUserIds are comma-separated and handed out in order. Example:
            // topicIds 't1,t2' with ops '#a', '#b', '#c' gives spans with t1 and t2, then '#c' as
            // plain text once the ids run out.
            int topicIndex = 0;
            int userIndex = 0;
            for (int i = 0; i < ops.size(); i++) {
                OpsEntity.OpsBean opsBean = ops.get(i);
                // Ops without attributes are plain text; any op with attributes is taken as a
                // mention, a topic when it starts with '#' and a user otherwise.
                if (opsBean.getAttributes() == null) {
                    item.contentEditable.append((opsBean).getInsert());
                } else {
                    String id = "";
                    String opsValue = (opsBean).getInsert();
                    boolean selected = false;
                    if (opsValue.startsWith("#")) {
                        if (topicIndex < topicIdList.size()) {
                            id = topicIdList.get(topicIndex);
                            topicIndex++;
                        }
                        selected = true;
                    } else {
                        if (userIndex < userIdList.size()) {
                            id = userIdList.get(userIndex);
                            userIndex++;
                        }
                    }

                    // With no id left to attach, the mention text is still appended, as plain
                    // text, so the content is not lost.
                    if (TextUtils.isEmpty(id)) {
                        item.contentEditable.append((opsBean).getInsert());
                    } else {
                        SpannableString spannableString = new SpannableString(opsBean.getInsert());
                        LinkSpan span = new RestoredMentionClickSpan(this);
                        span.setText(id);
                        span.setUrl(opsBean.getInsert());
                        span.setSelected(selected);
                        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.contentEditable.append((spannableString));
                    }
                }
            }
        }
    }

    /**
     * 监听输入的@、#，以及删除话题、@用户
     */
    public class MentionWatcher implements TextWatcher {
        /**
         * This is the text length before the edit, used to tell deletion from insertion. An edit
         * that keeps the length the same does nothing.
         */
        public int lastLength;

        /**
         * 光标落在span内时，删除该span起点到光标的内容
         *
         * @param editable
         */
        public final void deleteSpanAtCursor(Editable editable) {
            if (editable == null || TextUtils.isEmpty(editable)) {
                return;
            }
            int cursorIndex = Selection.getSelectionStart(editable);
            LinkSpan[] spans = editable.getSpans(0, editable.length(), LinkSpan.class);
            if (spans != null && spans.length > 0) {
                LogUtils.i("delete spanArray : " + spans.length);
                for (LinkSpan span : spans) {
                    int spanStart = editable.getSpanStart(span);
                    // The end comes from the url length rather than getSpanEnd: after a backspace
                    // the span has already shrunk, while the url still holds the full mention.
                    // Example: '#news' spanned at 3 in 'hi #news'; a backspace leaves 'hi #new'
                    // with cursor 7, 3 < 7 < 8, so 3..7 is deleted, giving 'hi '.
                    int spanEnd = spanStart + span.getUrl().length();
                    LogUtils.i("delete span start : " + spanStart + " end : " + spanEnd + "  cursorIndex : " + cursorIndex);
                    // Strict bounds: a cursor at the span start or after the whole mention leaves
                    // it alone, and only the first matching span is handled.
                    if (spanStart < cursorIndex && spanEnd > cursorIndex) {
                        editable.removeSpan(span);
                        // The span is removed before delete, so the afterTextChanged that delete
                        // itself triggers no longer finds it.
                        editable.delete(spanStart, cursorIndex);
                        break;
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String txt = s.toString();
            LogUtils.e("mTopicUserWatcher afterTextChanged : " + s);
            // A shorter text is handled as a deletion and a longer one as an insertion; lastLength
            // is updated here too.
            if (s.length() < lastLength) {//back
                LogUtils.e("mTopicUserWatcher afterTextChanged delete ");
                lastLength = s.length();
                deleteSpanAtCursor(s);
            } else if (s.length() > lastLength) {
                lastLength = s.length();
                LogUtils.e("mTopicUserWatcher afterTextChanged add ");
                int cursorStart = Selection.getSelectionStart(s);
                LogUtils.e("mTopicUserWatcher afterTextChanged  cursorIndex : " + cursorStart);
                // Looks at the character just before the cursor; a cursor at 0 or none (-1) gives
                // a negative index and nothing is signalled.
                int cursorIndex = cursorStart - 1;
                if (cursorIndex >= 0) {
                    char c = txt.charAt(cursorIndex);
                    if (c == '@') {
                        if (mentionListener != null) {
                            mentionListener.onMentionUser();
                        }
                    } else if (c == '#') {
                        // A typed '#' asks for a topic only while hasRoom allows another; a typed
                        // '@' is never limited.
                        if (hasRoom()) {
                            if (mentionListener != null) {
                                mentionListener.onMentionTopic();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 点击span后 保持光标位置在span外
     */
    public final void keepCursorOutsideSpan(LinkSpan self, Editable editable) {
        if (editable != null) {
            // Called from the span runnables after a tap, with the tapped span as self and the
            // EditText's current text; null text does nothing.
            int cursorIndex = Selection.getSelectionStart(editable);
            LinkSpan[] linkSpans = editable.getSpans(0, editable.length(), LinkSpan.class);
            if (linkSpans != null && linkSpans.length > 0) {
                for (LinkSpan linkSpan : linkSpans) {
                    // Matching by identity picks out the tapped span among all LinkSpans in the
                    // text.
                    if (linkSpan == self) {
                        int spanStart = editable.getSpanStart(linkSpan);
                        int spanEnd = editable.getSpanEnd(linkSpan);
                        LogUtils.i("onSelectionChanged span start : " + spanStart + " end : " + spanEnd);
                        // A cursor strictly inside the tapped span moves to its end, while one at
                        // either edge stays. Example: span 3..8 with cursor 5 moves to 8.
                        if (cursorIndex > spanStart && cursorIndex < spanEnd) {
                            Selection.setSelection(editable, spanEnd);
                            break;
                        }
                    }
                }
            }
        }
    }
}
