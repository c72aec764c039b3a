package com.melsarel.appb9mega1;

import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.data.DataUtil;
import com.ixnodor.agent.app.util.CpuMemMonitor;

import org.json.JSONObject;
import org.junit.Test;

public class CpuMemTest extends AppTestBase {

    @Test
    public void monitorFiguresGoIntoBasicInfos() throws Exception {
        assertTrue(waitFor(() -> CpuMemMonitor.getMemUsed() > 1024 * 1024, 10000));
        JSONObject basic = new JSONObject(DataUtil.createBasicBean().toString()).getJSONObject("basic_infos");
        assertTrue(basic.toString(), basic.getLong("mem_used") > 1024 * 1024);
    }
}
