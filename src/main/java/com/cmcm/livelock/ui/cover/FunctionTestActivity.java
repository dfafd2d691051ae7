/*
 * Test screen whose public methods each take the tapped View, as click handlers do. One throws a
 * runtime exception to test crash handling, one sends a test report with fixed field values and
 * shows them in a toast, and one schedules a cube config check and logs three test keys.
 */
package com.cmcm.livelock.ui.cover;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cmcm.livelock.R;
import com.cmcm.livelock.cube.CubeManager;
import com.cmcm.livelock.report.TestReport;
import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfigReader;

public class FunctionTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a4);
    }

    public void onCrash(View v) {
        // The exception is never caught here, so the app's crash handling is exercised.
        throw new RuntimeException("崩溃测试!!!!!");
    }

    public void onInfocTest(View v) {
        TestReport infoc = new TestReport();
        infoc.setUsername("Live.screen test https");
        infoc.setPassword("Sample Corp test https");
        // The toast repeats the same fixed values that were set on the report.
        infoc.report(true);

        Toast.makeText(this, "上报完毕，username = Live.screen test https, password = Sample Corp test https", Toast.LENGTH_SHORT).show();
    }

    /**
     * 客户端魔方拉取测试
     */
    public void onCubeTest(View v) {
        // The reads run right after scheduling and pass 0, an empty string and false as the last
        // argument, matching the int, string and boolean keys.
        CubeManager.getInstance().scheduleCheck();

        Log.i("FunctionTestActivity", "onCubeTest  Cube_TEST_KEY_INT : "
                + CloudConfigReader.getValue(7, "cube_test_section_int", "cube_test_key_int", 0));
        Log.i("FunctionTestActivity", "onCubeTest  Cube_TEST_KEY_STRING : "
                + CloudConfigReader.getValue(7, "cube_test_section_string", "cube_test_key_string", ""));
        Log.i("FunctionTestActivity", "onCubeTest  Cube_TEST_KEY_BOOLEAN : "
                + CloudConfigReader.getValue(7, "cube_test_section_boolean", "cube_test_key_boolean", false));

        Toast.makeText(this, "魔方拉取完毕", Toast.LENGTH_SHORT).show();
    }
}
