package com.pelnonix.schoolinfocore.model.dto;

import java.util.List;

/**
 * The student's active hall pass (null when none) and the passes waiting to start.
 */
public class HallPassStatus {
    private HallPass activeHallPass;
    private List<HallPass> pendingHallPasses;

    public HallPass getActiveHallPass() { return activeHallPass; }

    public List<HallPass> getPendingHallPasses() { return pendingHallPasses; }
}
