/*
 * Checks that refreshing the option config fetches option lists from the server, serves them from
 * memory by key and writes them to optionConfig.txt in the app's files directory.
 */
package com.calrolio.ui.requirementbook.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrolio.Await;
import com.calrolio.MyApplication;
import com.calrolio.view.BottomOptionDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import loanserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionConfigTest {

    @Test
    public void downloadedOptionListsAreInMemoryAtOnceAndSaved() throws Exception {
        StubServer.start();
        final File file = new File(MyApplication.getInstance().getFilesDir(), "optionConfig.txt");
        OptionConfig.refreshConfig(MyApplication.getInstance());
        // The file appearing marks the end of the refresh, so the lookup below runs only once it
        // exists.
        Await.until(file::exists);

        List<BottomOptionDialog.OptionItem> education = OptionConfig.getOptions("education");
        assertTrue(education.size() > 1);
        assertEquals("1", education.get(0).getValue());
        String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Only the quoted key is checked in the saved text, not the saved list's values.
        assertTrue(saved.contains("\"education\""));
    }
}
