// Stand-in for the maker's ad SDK (com.allinone.ads): type of a loaded ad (none is ever loaded here).
package com.allinone.ads;

public class Ad {
}
