package com.norsanix.interfaces.engine.availability;

/**
 * Groups event contracts as nested interfaces: the two success variants hand back an
 * AvailabilitySlotData, while every failure and mark variant declares no methods and signals by
 * its type alone.
 */
public class AvailabilityEvents {
    public static interface IGetAvailabilitySuccess {
        public AvailabilitySlotData getAvailabilitySlot();
    }

    public static interface IGetAvailabilityFailure {
    }

    public static interface IReceiveAvailabilitySuccess {
        public AvailabilitySlotData getUserAvailability();
    }

    public static interface IReceiveAvailabilityFailure {
    }

    /**
     * Empty like the failure variants, so no slot data travels with it.
     */
    public static interface IReceiveMarkAvailabilitySuccess {
        
    }
    
    public static interface IReceiveMarkAvailabilityFailure {
        
    }
    
    public static interface IGetMarkAvailabilitySuccess {
        
    }
    
    public static interface IGetMarkAvailabilityFailure {
        
    }
    
    
}
