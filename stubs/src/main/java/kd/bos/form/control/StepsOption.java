// Stand-in for the Kingdee Cosmic platform's StepsOption: one step of a wizard (title, description, status).
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class StepsOption {

    private LocaleString title;
    private LocaleString description;
    private String status;

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public LocaleString getTitle() {
        return title;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return title + " [" + status + "] " + description;
    }
}
