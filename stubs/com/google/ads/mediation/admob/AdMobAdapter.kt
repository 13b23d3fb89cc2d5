// Stand-in for AdMob's mediation adapter class, named in a request's network extras.
package com.google.ads.mediation.admob

/**
 * An empty class here, unlike AdMob's working adapter.
 */
class AdMobAdapter
