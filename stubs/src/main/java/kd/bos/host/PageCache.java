// Part of the stand-in for the Kingdee Cosmic platform: a page's string cache; writes are recorded.
package kd.bos.host;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {

    private final FormView view;
    private final Map<String, String> values = new LinkedHashMap<>();

    public PageCache(FormView view) {
        this.view = view;
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
        view.record("cache " + key + " = " + value);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    public Map<String, String> all() {
        return values;
    }
}
