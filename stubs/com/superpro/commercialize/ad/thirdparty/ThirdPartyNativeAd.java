// Stand-in for the maker's ad SDK (com.superpro.commercialize): type of a third-party network's native ad (never loaded here).
package com.superpro.commercialize.ad.thirdparty;

public class ThirdPartyNativeAd {
}
