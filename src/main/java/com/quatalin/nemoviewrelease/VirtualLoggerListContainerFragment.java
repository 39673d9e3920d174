/*
 * Abstract base for fragments that list loggers, giving subclasses a NemoDevice list, a Supervisor
 * and a runningThreads flag that starts true.
 */
package com.quatalin.nemoviewrelease;

import com.quatalin.nemoviewrelease.cache.NemoDevice;

import java.util.ArrayList;
import java.util.List;

/***
 * Virtual class to list data logger
 */
abstract public class VirtualLoggerListContainerFragment extends VirtualNVFragment {
    //TAG
    public static final String FICHIER_NEMOS_FAV = "fichierNemosFav";
    public static final String CAMPAIGN_LOADER = "campaignLoader";

    protected List<NemoDevice> listLoggers = new ArrayList<>();
    /**
     * Each fragment instance creates its own Supervisor.
     */
    protected Supervisor supervisor = new Supervisor();
    protected boolean runningThreads = true;

}
