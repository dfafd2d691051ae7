package com.cmcm.livelock.message.ipc;

import com.cmcm.livelock.dao.DaoFactory;
import com.cmcm.livelock.message.filter.MessageAppFilter;
import com.cmcm.livelock.security.App;

import java.util.List;

/**
 * Service-side CoverIpcBinder over MessageAppFilter and the notify-filter table. BinderContainer
 * makes a new instance per request; the state lives in those two.
 */
public class CoverIpcBinderImpl extends CoverIpcBinder.Stub {

    @Override
    public boolean isAppFiltered(String packageName) {
        return MessageAppFilter.getInstance().isFiltered(packageName);
    }

    /**
     * The installed apps whose notifications reach the cover (the chosen ones), each enabled.
     */
    @Override
    public List<AppNotifyFilterModel> getNotifyFilters() {
        return MessageAppFilter.getInstance().getFilteredApps();
    }

    /**
     * Stores the switch, then reloads the filter's user choices at once.
     */
    @Override
    public void addNotifyFilter(AppNotifyFilterModel model) {
        DaoFactory.getLockerAppNotfiyFilterDao(App.getInstance()).add(model);
        MessageAppFilter.getInstance().refresh(true);
    }
}
