/*
 * Base state for one template input field: label, hint, unit, limits and display flags. The
 * entered text is held in an ObservableField so that bound views see changes. getContentText and
 * setContentText read and write that field's value, and toString reports the main settings.
 */
package com.pelvabex.cloud.mobile.entity;

import androidx.databinding.ObservableField;

public class TemplateContentParent {

  //序号
  public int showNumber;
  //标题
  public String title;
  //内容
  public ObservableField<String> content = new ObservableField<String>();
  //hint
  public String hint;
  //单位
  public String unit;
  public String toast;
  public int typeId;
  public String contentHtml;
  public String contentExt;
  //最大长度
  public int maxLength;
  //显示 xx/xx 最大长度
  public boolean showTitleLength;
  //话题
  public boolean showTopic;
  //非空
  public boolean notNull = true;
  public boolean showEnrollment;
  //行
  public int lines = 1;
  public double maxNumber;

  public String getContentText() {
    // Returns null until setContentText or a binding stores a value, because the field is created
    // empty.
    return content.get();
  }

  public void setContentText(String content) {
    // Writing through set notifies the field's observers, so bound views update.
    this.content.set(content);
  }

  @Override
  public String toString() {
    // Labels itself TemplateContentItem even for a parent instance, and leaves out toast, typeId,
    // contentHtml, contentExt, notNull and maxNumber.
    return "TemplateContentItem{" +
        "title='" + title + '\'' +
        ", content='" + content.get() + '\'' +
        ", hint='" + hint + '\'' +
        ", unit='" +unit + '\'' +
        ", showTopic=" + showTopic +
        ", showTitleLength=" + showTitleLength +
        ", showEnrollment=" + showEnrollment +
        ", lines=" + lines +
        ", maxLength=" + maxLength +
        ", showNumber=" + showNumber +
        '}';
  }
}
