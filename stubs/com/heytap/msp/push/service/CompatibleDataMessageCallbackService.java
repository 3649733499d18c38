// Stand-in for the OPPO/heytap push SDK's message service for older push versions; takes pushes the same way
// as DataMessageCallbackService.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
