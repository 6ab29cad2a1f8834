// Stand-in for the platform's statistic interface: an event begun and ended around a request.
package com.lanvebex.vplm.util.itf;

public interface CATIPLMStatistic {

    void beginEvent();

    void endEvent();
}
