// Stand-in for the Audience Network SDK's Ad: the marker type every ad object implements.
package com.facebook.ads;

public interface Ad {
}
