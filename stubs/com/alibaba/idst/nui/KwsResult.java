// Stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui): a keyword-spotting result.
package com.alibaba.idst.nui;

public class KwsResult {
}
