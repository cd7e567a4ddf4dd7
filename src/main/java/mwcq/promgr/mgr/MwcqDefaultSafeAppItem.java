package mwcq.promgr.mgr;

/** An app that is protected by default (MwcqGlobalData.addDefaultSafeApp). */
public class MwcqDefaultSafeAppItem {
}
