/*
 * View model that exposes lists of AppInfo from the shared content store as LiveData, one list per
 * language code.
 */
package com.syvero.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvero.reader.AppUtils;
import com.syvero.reader.model.AppInfo;

import java.util.ArrayList;

public class UsefulAppsVM extends ViewModel {

    public MutableLiveData<ArrayList<AppInfo>> appsByLanguage;

    public UsefulAppsVM() {
        // The content store is a shared static, so it is created here only when nothing has
        // created it yet.
        if (AppUtils.contentStore == null) {
            AppUtils.initContentStore();
        }
        appsByLanguage = (MutableLiveData<ArrayList<AppInfo>>) AppUtils.contentStore.fetchApps("eng");
    }

    public MutableLiveData<ArrayList<AppInfo>> getAppsForLanguage(String lang) {
        return (MutableLiveData<ArrayList<AppInfo>>) AppUtils.contentStore.fetchApps(lang);
    }
}
