#!/usr/bin/env python3
"""Stand-in for the songs API server (http://s1.songs-api.example:3000), which can't be had here.

Listens on 127.0.0.1:3000 (python3 stubs/songs_server.py [port]). POST /songs takes the app's JSON
body and answers with lessons, or with the pronunciation videos for feature_id 8, from
songs_data.json beside this file. GET /files/<id>.<ext> serves what those lessons name: the
transcript page (.html), a thumbnail (.png), the lesson's audio (.wav) and a video (.mp4).
"""
import io
import json
import os
import struct
import sys
import wave
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
VIDEO_FEATURE = 8

with open(os.path.join(HERE, 'songs_data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
SONGS = {s['id']: s for s in DATA['songs']}
VIDEOS = {v['id']: v for v in DATA['videos']}


def select(items, body):
    """Newest first; type 0 pages to items older than time_offset, type 1 gives the newest."""
    items = sorted(items, key=lambda item: item['time'], reverse=True)
    offset = str(body.get('time_offset') or '').strip()
    if int(body.get('type') or 0) == 0 and offset:
        items = [item for item in items if item['time'] < int(offset)]
    limit = body.get('limit')
    return items[:int(limit)] if limit else items


def song_json(song, base):
    return {
        'title': song['title'], 'desc': song['desc'], 'time': str(song['time']),
        'feature_id': str(song['feature_id']), 'voc': song['voc'],
        'url_image': '%s/files/%s.png' % (base, song['id']),
        'url_html': '%s/files/%s.html' % (base, song['id']) if song['transcript'] else '',
        'url_lesson': '%s/files/%s.wav' % (base, song['id']),
    }


def video_json(video, base):
    return {
        'title': video['title'], 'desc': video['desc'], 'time': str(video['time']),
        'url_image': '%s/files/%s.png' % (base, video['id']),
        'url': '%s/files/%s.mp4' % (base, video['id']),
        'url_lesson': '%s/files/%s.mp4' % (base, video['id']),
    }


def transcript(song):
    return ('<html><head><meta charset="utf-8"></head><body><h2>%s</h2><p>%s</p></body></html>'
            % (song['title'][0], song['transcript'])).encode('utf-8')


def thumbnail(key):
    """A 64x64 PNG in one colour taken from the item's id."""
    rgb = bytes(zlib.crc32(key.encode()).to_bytes(4, 'big')[:3])
    raw = b''.join(b'\x00' + rgb * 64 for _ in range(64))

    def chunk(kind, data):
        return (struct.pack('>I', len(data)) + kind + data
                + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 64, 64, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def audio(song):
    """The lesson's length of a quiet 440 Hz tone, 8 kHz mono WAV."""
    out = io.BytesIO()
    with wave.open(out, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(bytes(128 + (20 if (i * 440 * 2 // 8000) % 2 else -20)
                            for i in range(8000 * song['seconds'])))
    return out.getvalue()


class Handler(BaseHTTPRequestHandler):

    def base(self):
        return 'http://' + (self.headers.get('Host') or 's1.songs-api.example:3000')

    def send(self, code, kind, payload):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def do_POST(self):
        if self.path != '/songs':
            return self.send(404, 'text/plain', b'not found')
        try:
            body = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
            feature = int(body.get('feature_id', -1))
        except ValueError:
            return self.send(400, 'text/plain', b'bad request')
        if feature == VIDEO_FEATURE:
            answer = [video_json(v, self.base()) for v in select(VIDEOS.values(), body)]
        else:
            songs = [s for s in SONGS.values() if feature == -1 or s['feature_id'] == feature]
            answer = [song_json(s, self.base()) for s in select(songs, body)]
        self.send(200, 'application/json', json.dumps(answer).encode('utf-8'))

    def do_GET(self):
        name = self.path.rsplit('/', 1)[-1] if self.path.startswith('/files/') else ''
        key, _, ext = name.partition('.')
        song, video = SONGS.get(key), VIDEOS.get(key)
        if ext == 'html' and song and song['transcript']:
            return self.send(200, 'text/html; charset=utf-8', transcript(song))
        if ext == 'png' and (song or video):
            return self.send(200, 'image/png', thumbnail(key))
        if ext == 'wav' and song:
            return self.send(200, 'audio/wav', audio(song))
        if ext == 'mp4' and video:
            with open(os.path.join(HERE, 'files', 'video.mp4'), 'rb') as f:
                return self.send(200, 'video/mp4', f.read())
        self.send(404, 'text/plain', b'not found')


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 3000
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
