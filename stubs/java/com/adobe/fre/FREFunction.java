// Stand-in for the Adobe AIR runtime's native extension API (not served): a function the runtime
// calls by the name its context registered.
package com.adobe.fre;

public interface FREFunction {

    FREObject call(FREContext context, FREObject[] args);
}
