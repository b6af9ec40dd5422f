// Stand-in for the Kingdee Cosmic platform's Chart: the common part of the chart controls. It keeps the series,
// axes, name, legend, margins, title and tooltip set on it; clearData() and refresh() are recorded, refresh() with
// the whole chart, so the runner shows what would be drawn.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.host.Described;

public class Chart extends Control implements Described {

    protected final List<Series> series = new ArrayList<>();
    protected final List<Axis> xAxes = new ArrayList<>();
    protected final List<Axis> yAxes = new ArrayList<>();
    protected final Map<String, Object> legend = new LinkedHashMap<>();
    protected final Map<String, Object> title = new LinkedHashMap<>();
    protected final Map<String, Object> tooltip = new LinkedHashMap<>();
    protected final Map<Position, String> margins = new LinkedHashMap<>();
    protected String name;
    protected Boolean showLegend;
    protected Boolean showTooltip;
    protected int refreshed;

    public List<Series> getSeries() {
        return series;
    }

    public List<Axis> getXAxes() {
        return xAxes;
    }

    public List<Axis> getYAxes() {
        return yAxes;
    }

    public String getName() {
        return name;
    }

    /** Removes the series and axes. */
    public void clearData() {
        series.clear();
        xAxes.clear();
        yAxes.clear();
        record("clear");
    }

    protected <S extends Series> S add(S s) {
        series.add(s);
        return s;
    }

    public Axis createXAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        xAxes.add(axis);
        return axis;
    }

    public Axis createYAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        yAxes.add(axis);
        return axis;
    }

    public void setName(LocaleString name) {
        this.name = name == null ? null : name.getLocaleValue();
    }

    public void setShowLegend(boolean show) {
        this.showLegend = show;
    }

    public void setShowTooltip(boolean show) {
        this.showTooltip = show;
    }

    public void addTooltip(String key, Object value) {
        tooltip.put(key, value);
    }

    public void setLegendAlign(XAlign x, YAlign y) {
        legend.put("x", x);
        legend.put("y", y);
    }

    public void setLegendVertical(boolean vertical) {
        legend.put("vertical", vertical);
    }

    public void setLegendPropValue(String key, Object value) {
        legend.put(key, value);
    }

    public void setMargin(Position position, String value) {
        margins.put(position, value);
    }

    public void setTitleAlign(XAlign x, YAlign y) {
        title.put("x", x);
        title.put("y", y);
    }

    public void setTitlePropValue(String key, Object value) {
        title.put(key, value);
    }

    /** Sends the chart to the client: recorded with what it shows. */
    public void refresh() {
        refreshed++;
        record("refresh");
        for (String line : body()) {
            record("  " + line);
        }
    }

    /** A click on a data point, as the client reports it. */
    public void fireChartClick(String name, String seriesName) {
        record("chart click " + name + (seriesName == null ? "" : " / " + seriesName));
        fireClick(new ChartClickEvent(this, name, seriesName));
    }

    /** The categories of the first category axis (x first), for pairing with plain data. */
    protected List<String> categories() {
        for (List<Axis> axes : List.of(xAxes, yAxes)) {
            for (Axis a : axes) {
                if (a.getType() == AxisType.category && !a.getCategorys().isEmpty()) {
                    return a.getCategorys();
                }
            }
        }
        return null;
    }

    protected List<String> body() {
        List<String> out = new ArrayList<>();
        if (name != null && !name.isEmpty()) {
            out.add("name \"" + name + "\"");
        }
        xAxes.forEach(a -> out.add("x axis " + a.describe()));
        yAxes.forEach(a -> out.add("y axis " + a.describe()));
        List<String> categories = categories();
        series.forEach(s -> out.add("series " + s.describe(categories)));
        if (series.isEmpty()) {
            out.add("no series");
        }
        return out;
    }

    @Override
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        out.add(key + " (" + getClass().getSimpleName() + (refreshed == 0 ? ", never refreshed" : "") + ")");
        body().forEach(l -> out.add("  " + l));
        return out;
    }
}
