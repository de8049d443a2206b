/*
 * Adds editor state to TemplateContentParent: a transient Editable for the live text, plus mention
 * and topic id strings. The constructors only choose which inherited fields to fill, and any field
 * not passed keeps the parent's default. So notNull stays true and lines stays 1 unless a
 * constructor that takes them is used.
 */
package com.pelvabex.cloud.mobile.entity;

import android.text.Editable;

public class TemplateContentItem extends TemplateContentParent{

  /**
   * The transient modifier keeps it out of serialized forms; nothing in this class copies it into
   * the inherited content field.
   */
  public transient Editable contentEditable;
  public String atUserIds;
  public String topicIds;

  public TemplateContentItem() {
  }

  public TemplateContentItem(String title, String hint, int maxLength, boolean showTitleLength) {
    this.title = title;
    this.hint = hint;
    this.maxLength = maxLength;
    this.showTitleLength = showTitleLength;
  }

  public TemplateContentItem(String title, String hint) {
    this.title = title;
    this.hint = hint;
  }

  public TemplateContentItem(String title, String hint, int maxLength) {
    this.title = title;
    this.hint = hint;
    this.maxLength = maxLength;
  }

  /**
   * Same as the title, hint and maxLength form, with showNumber placed first.
   */
  public TemplateContentItem(int showNumber,String title, String hint, int maxLength) {
    this.title = title;
    this.hint = hint;
    this.maxLength = maxLength;
    this.showNumber = showNumber;
  }

  /**
   * Sets no hint or maxLength, so maxLength stays 0.
   */
  public TemplateContentItem(int showNumber,String title,boolean showEnrollment,String unit){
    this.showNumber=showNumber;
    this.title=title;
    this.showEnrollment=showEnrollment;
    this.unit=unit;
  }

  public TemplateContentItem(String title, String hint, boolean showTopic) {
    this.title = title;
    this.hint = hint;
    this.showTopic = showTopic;
  }

  public TemplateContentItem(String title, String hint, boolean showTopic, int lines) {
    this.title = title;
    this.hint = hint;
    this.showTopic = showTopic;
    this.lines = lines;
  }

  public TemplateContentItem(String title, String hint, boolean showTopic, int lines, int maxLength) {
    this.title = title;
    this.hint = hint;
    this.showTopic = showTopic;
    this.lines = lines;
    this.maxLength = maxLength;
  }

  /**
   * The only constructor that can set notNull to false; every other one leaves it true.
   */
  public TemplateContentItem(String title, String hint, boolean showTopic, int lines, int maxLength, boolean notNull) {
    this.title = title;
    this.hint = hint;
    this.showTopic = showTopic;
    this.lines = lines;
    this.maxLength = maxLength;
    this.notNull = notNull;
  }

}
