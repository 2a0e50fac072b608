/*
 * Wraps an IntentFilter so it can be compared with other filters by their set of actions alone.
 */
package com.norsanix.Utilities.rxBroadcast;

import android.content.IntentFilter;

public class IntentFilterWithEquals
{

    IntentFilter intentFilter;

    public IntentFilterWithEquals(IntentFilter intentFilter)
    {
        this.intentFilter = intentFilter;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Being this wrapper or the wrapped filter itself short-cuts the action comparison.
        if(obj == this || obj == this.intentFilter)  return true;
        if(obj instanceof IntentFilter)
        {
            IntentFilter intentFilter =  (IntentFilter) obj;
            // Same count plus every action of the other filter being present means equal action
            // sets, in any order: {A, B} against {B, A} is true, {A} against {A, B} is false.
            // Categories and data are not compared.
            if(intentFilter.countActions() == this.intentFilter.countActions())
            {
                for(int i = 0; i < intentFilter.countActions(); i++){
                    if(!this.intentFilter.hasAction(intentFilter.getAction(i)))
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        // Any other type, including another wrapper that is not this very object, is unequal.
        return false;
    }
}
