// Stand-in for the stickyheaders library's StickyLayoutManager: a vertical LinearLayoutManager
// whose headers scroll with the list instead of sticking.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

public class StickyLayoutManager extends LinearLayoutManager {

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        // The header handler is ignored, so no header is ever pinned.
        super(context, VERTICAL, false);
    }
}
