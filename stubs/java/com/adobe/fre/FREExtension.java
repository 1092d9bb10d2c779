// Stand-in for the Adobe AIR runtime's native extension API (not served): the runtime loads an
// FREExtension, asks it for a context and calls the context's functions.
package com.adobe.fre;

public interface FREExtension {

    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
