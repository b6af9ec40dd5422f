// Stand-in for the Kingdee Cosmic platform's ILocaleString: a text in the current language.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
