/*
 * Stand-in for the company's FileTransfer SOAP service (stubs/, not part of the app): files live in
 * a folder, a tray being a sub-folder of it; downloads and uploads go in chunks between a Begin
 * call, which gives the transfer's id, and an End call.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FileTransferService implements StubServer.SoapService {

    private final Path folder;
    private final Map<String, RandomAccessFile> mDownloads = new HashMap<>();
    private final Map<String, Path> mUploadTargets = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> mUploads = new HashMap<>();

    public FileTransferService(Path folder) {
        this.folder = folder;
    }

    @Override
    public synchronized Object call(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "Exists":
            case "ExistsInTray":
                return Files.isRegularFile(file(p));
            case "HowManyBytesToDownload":
            case "HowManyBytesToDownloadFromTray":
                return Files.size(existing(p));
            case "BeginDownloadFile":
            case "BeginDownloadFileFromTray": {
                String guid = UUID.randomUUID().toString();
                mDownloads.put(guid, new RandomAccessFile(existing(p).toFile(), "r"));
                return guid;
            }
            case "DownloadFile": {
                RandomAccessFile download = transfer(mDownloads, p.get("guid"));
                byte[] chunk = new byte[Integer.parseInt(p.get("count"))];
                int read = download.read(chunk);
                // nothing left: the result is left out, as .NET writes a null array
                return read <= 0 ? null : Base64.getEncoder().encodeToString(read == chunk.length ? chunk : java.util.Arrays.copyOf(chunk, read));
            }
            case "EndDownloadFile":
                transfer(mDownloads, p.get("guid")).close();
                mDownloads.remove(p.get("guid"));
                return null;
            case "BeginUploadFile":
            case "BeginUploadFileToTray": {
                Path target = file(p);
                if (Files.exists(target) && !Boolean.parseBoolean(p.get("overwrite")))
                    throw new IOException("The file " + p.get("fileName") + " already exists");
                String guid = UUID.randomUUID().toString();
                mUploadTargets.put(guid, target);
                mUploads.put(guid, new ByteArrayOutputStream());
                return guid;
            }
            case "UploadFile":
                transfer(mUploads, p.get("guid")).write(Base64.getDecoder().decode(p.getOrDefault("buffer", "")));
                return null;
            case "EndUploadFile": {
                Path target = mUploadTargets.remove(p.get("guid"));
                Files.createDirectories(target.getParent());
                Files.write(target, transfer(mUploads, p.get("guid")).toByteArray());
                mUploads.remove(p.get("guid"));
                return null;
            }
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private Path file(Map<String, String> p) throws IOException {
        Path tray = p.containsKey("tray") ? folder.resolve(p.get("tray")) : folder;
        Path file = tray.resolve(p.get("fileName")).normalize();
        if (!file.startsWith(folder))
            throw new IOException("Not a file of the service: " + p.get("fileName"));
        return file;
    }

    private Path existing(Map<String, String> p) throws IOException {
        Path file = file(p);
        if (!Files.isRegularFile(file))
            throw new IOException("The file " + p.get("fileName") + " does not exist");
        return file;
    }

    private static <T> T transfer(Map<String, T> transfers, String guid) throws IOException {
        T transfer = transfers.get(guid);
        if (transfer == null)
            throw new IOException("No transfer " + guid);
        return transfer;
    }
}
