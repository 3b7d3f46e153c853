// Stand-in for the Tapjoy SDK's event action request. The stand-in never asks for an action.
package com.tapjoy;

public class TJEventRequest {
}
