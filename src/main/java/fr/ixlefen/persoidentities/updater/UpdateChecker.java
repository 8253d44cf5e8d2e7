package fr.ixlefen.persoidentities.updater;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateChecker {

    @Nullable
    private GitHubReleaseInfo latestRelease;

    private final String APPDATA = System.getenv("APPDATA");

    private static final String LATEST_RELEASE_ENDPOINT = System.getProperty("persoidentities.endpoint",
            "https://api.github.com/repos/example-owner/PersoIdentities/releases/latest");

    public UpdateChecker() {
        // Try to get the information of the latest release

        try {

            HttpURLConnection urlConnection =
                    (HttpURLConnection) new URL(LATEST_RELEASE_ENDPOINT).openConnection();
            urlConnection.connect();

            // Stop on a server error (status 500)
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) return;
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream(), Charset.forName("UTF8"))
            )) {


                this.latestRelease = new Gson().fromJson(bufferedReader, GitHubReleaseInfo.class);

                for (GitHubAssetInfo asset : this.latestRelease.assets) {
                    if (asset.name().endsWith(".exe")) {
                        this.latestRelease.platformAsset = asset;
                    }
                }


                if (this.latestRelease.platformAsset != null) {
                    System.out.println("download");
                    if (downloadUpdate(this.latestRelease.platformAsset)) {
                        File file = new File(APPDATA + "/PersoIdentitie/PersoIdentities.exe");
                        // Pass the arguments separately so a path containing spaces stays one argument
                        Runtime.getRuntime().exec(new String[]{"java", "-jar", file.getAbsolutePath()});
                    }
                }
            } catch (final JsonSyntaxException | NumberFormatException exception) {
                System.out.println("Failed to parse the latest version info.");
                exception.printStackTrace();
            }
        } catch (IOException exception) {
            System.out.println("LOG: Failed to get release info from api.github.com.");
            exception.printStackTrace();
        }
    }

    public boolean downloadUpdate(@NotNull GitHubAssetInfo assetInfo) {
        File app = new File(APPDATA + "/PersoIdentitie/PersoIdentities.exe");
        File updaterApp = new File(app.getParentFile() + "/PersoIdentities.exe.part");
        try (BufferedInputStream in = new BufferedInputStream(
                new URL(assetInfo.browserDownloadUrl()).openStream())) {
            try (FileOutputStream fileOutputStream = new FileOutputStream(updaterApp)) {
                final byte[] dataBuffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = in.read(dataBuffer, 0, dataBuffer.length)) != -1) {
                    fileOutputStream.write(dataBuffer, 0, bytesRead);
                }
            }
            // Replace the installed program only once the whole update is written
            app.delete();
            return updaterApp.renameTo(app);
        } catch (IOException exception) {
            System.out.println("Unable to download the update.");
            exception.printStackTrace();
            return false;
        }
    }

}
