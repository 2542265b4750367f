# Stand-in for the maker's store server (which no registry serves): serves the store's module
# tree, its preview images and package files, and the GIF lists, from the data folder beside it.
#   GET /store/<name>.json        data/<name>.json; "$BASE" in it becomes http://<request Host>
#   GET /img/<rrggbb>.png|.gif    a small solid-colour placeholder image of that colour
#   GET /pkg/<name>.zip           a package named by a downUrl in data/modules.json: a zip with a
#                                 placeholder image
#   GET /gif/trending?limit=&pos= data/gifs.json by shares, most shared first, from offset pos
#   GET /gif/search?q=&limit=     data/gifs.json entries whose title and tags hold every word of q
# Usage: python3 server.py PORT   (binds 127.0.0.1)
import io, json, os, re, struct, sys, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')


def png(rgb, size=16):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + rgb * size for _ in range(size))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def gif(rgb):
    # 1x1 GIF, global palette of two colours, one pixel of colour 0.
    return (b'GIF89a\1\0\1\0\x80\0\0' + rgb + b'\0\0\0' + b',\0\0\0\0\1\0\1\0\0' + b'\2\2D\1\0;')


def read(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return f.read()


class Handler(BaseHTTPRequestHandler):
    def send(self, body, kind, code=200):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        base = 'http://' + self.headers.get('Host', '%s:%d' % self.server.server_address)
        m = re.fullmatch(r'/store/(\w+)\.json', url.path)
        if m and os.path.isfile(os.path.join(DATA, m.group(1) + '.json')):
            return self.send(read(m.group(1) + '.json').replace('$BASE', base).encode(), 'application/json')
        m = re.fullmatch(r'/img/([0-9a-fA-F]{6})\.(png|gif)', url.path)
        if m:
            rgb = bytes.fromhex(m.group(1))
            return self.send(png(rgb) if m.group(2) == 'png' else gif(rgb), 'image/' + m.group(2))
        if url.path.startswith('/pkg/') and '"$BASE%s"' % url.path in read('modules.json'):
            out = io.BytesIO()
            with zipfile.ZipFile(out, 'w') as z:
                z.writestr('icon.png', png(b'\xcc\xcc\xcc'))
            return self.send(out.getvalue(), 'application/zip')
        if url.path in ('/gif/trending', '/gif/search'):
            gifs = json.loads(read('gifs.json'))
            limit = int(query.get('limit', '20'))
            start = int(query.get('pos') or 0)
            if url.path == '/gif/trending':
                gifs.sort(key=lambda g: -g['shares'])
            else:
                words = query.get('q', '').lower().split()
                gifs = [g for g in gifs if words and all(w in (g['title'] + ' ' + ' '.join(g['tags'])).lower().split() for w in words)]
            page = gifs[start:start + limit]
            results = [{'id': g['id'], 'url': base + '/img/%s.gif' % g['colour'], 'preview': base + '/img/%s.png' % g['colour']}
                       for g in page]
            nxt = str(start + limit) if start + limit < len(gifs) else ''
            return self.send(json.dumps({'results': results, 'next': nxt}).encode(), 'application/json')
        self.send(b'not found', 'text/plain', 404)


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
