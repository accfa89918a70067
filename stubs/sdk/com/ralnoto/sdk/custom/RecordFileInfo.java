/*
 * Stand-in for the vendor SDK (com.ralnoto.sdk), which can't be had: the app uses this type only.
 */
package com.ralnoto.sdk.custom;

public class RecordFileInfo {
}
