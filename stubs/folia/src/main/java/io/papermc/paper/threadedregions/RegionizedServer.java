// Stand-in for Folia (not served): only the marker class by which plugins detect a Folia server.
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
    private RegionizedServer() {}
}
