// Stand-in for the stickyheaders library's StickyHeaderHandler: the adapter's list of items.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {

    List<?> getAdapterData();
}
