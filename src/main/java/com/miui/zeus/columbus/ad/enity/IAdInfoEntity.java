package com.miui.zeus.columbus.ad.enity;

/**
 * One ad as the server describes it.
 */
public interface IAdInfoEntity {
}
