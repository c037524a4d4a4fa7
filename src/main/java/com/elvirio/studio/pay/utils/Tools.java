/*
 * Makes the library's Tools helpers available under the pay package, adding no members.
 */
package com.elvirio.studio.pay.utils;

public class Tools extends com.elvirio.studio.library.utils.Tools {

}
