/*
 * Holds static, public slots for ten InputStream fields and ten GifDecoderView fields, shared by
 * every class that can reach them. Nothing here assigns them, so each is null until other code
 * sets it, and a value set anywhere is seen everywhere in the process.
 */
package com.ralvatro.Ascrecorder;

import java.io.InputStream;

public class AnimObjects {
    public static InputStream streamSettings;
    public static InputStream streamSettingslb;
    public static InputStream streamplayanim;
    public static InputStream streamrplaylbanim;
    public static InputStream streamprocessanim;
    public static InputStream streamstopRecord;
    public static InputStream streamstoplbanim_1;
    public static InputStream streamrecordanim3;
    public static InputStream streamrecordlbanim;
    public static InputStream streamprocessing;


    public static GifDecoderView viewGifSettings;
    public static GifDecoderView viewGifSettingslb;
    public static GifDecoderView viewGifPlay;
    public static GifDecoderView viewGifPlaylb;
    public static GifDecoderView viewGifRecord;
    public static GifDecoderView viewGifProcessing;
    public static GifDecoderView viewGifProcessinglb;
    public static GifDecoderView viewGifRecordlb;
    public static GifDecoderView viewGifStop;
    public static GifDecoderView viewGifStoplb;
}
