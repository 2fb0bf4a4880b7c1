/*
 * Stand-in for Firebase Storage (see FirebaseStorage): the object at a path of a bucket.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String path) {
        return new StorageReference(storage, this.path + "/" + path.replaceAll("^/+|/+$", ""));
    }

    public Task<Uri> getDownloadUrl() {
        if (!storage.objects.containsKey(path)) {
            // A missing object fails with FileNotFoundException here, where Firebase Storage fails
            // with a StorageException of code ERROR_OBJECT_NOT_FOUND; delete below does likewise.
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + this));
        }
        try {
            return Tasks.forResult(Uri.parse(FirebaseStorage.url(path)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete() {
        if (storage.objects.remove(path) == null) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + this));
        }
        return Tasks.forResult(null);
    }

    public UploadTask putBytes(byte[] bytes) {
        storage.objects.put(path, bytes.clone());
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    @Override
    public String toString() {
        return "gs://" + path;
    }
}
