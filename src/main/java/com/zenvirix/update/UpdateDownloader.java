/*
 * Implements c_2's a method by passing the url through a chain of calls on com.b.a.a.a_2 and
 * handing it an anonymous b built from path and fileName. Each b callback is forwarded to the
 * supplied callback. It passes on progress with its total, a result built from the exception and
 * response, the finished File, and the request start once b's own handling has run.
 */
package com.zenvirix.update;

import com.b.a.a.b.b;
import com.vector.update_app.c_2;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateDownloader implements c_2 {

    @Override
    public void a(String url, String path, String fileName, final c_2.a_2 callback) {
        com.b.a.a.a_2
                .b()
                .a(url)
                .a()
                .b(new b(path,fileName) {
                    @Override
                    public void a(float progress, long total, int id) {
                        callback.a(progress, total);
                    }

                    @Override
                    public void a(Call call, Response response, Exception e, int id) {
                        callback.a(a(e,response));
                    }

                    @Override
                    public void a(File file, int id) {
                        callback.a(file);
                    }

                    @Override
                    public void a(Request request, int id) {
                        // super runs before the callback is told, so b's own handling comes first.
                        super.a(request, id);
                        callback.a();
                    }
                });

    }
}
