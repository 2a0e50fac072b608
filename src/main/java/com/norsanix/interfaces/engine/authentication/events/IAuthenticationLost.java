/*
 * Stateless class with only an empty public no-argument constructor.
 */
package com.norsanix.interfaces.engine.authentication.events;

public class IAuthenticationLost {

    public IAuthenticationLost(){
        
    }
}
