#!/usr/bin/env python3
"""Writes the binary files that DevServer.java serves from files/: solid-colour PNG map tiles,
the two gzipped sensor lists (GeoJSON as domain/FlockJson.kt reads it, 1024 features each, since
data/FlockFiles.kt keeps no list under 1000) and a small update package (a ZIP, as an APK is).
The text files (update note, catalog) are written by hand. Run from the project's root."""
import gzip, json, os, struct, zipfile, zlib

ROOT = "stubs/devserver/files"
LAT, LON = 37.7749, -122.4194  # the middle of both sensor lists


def put(path, data):
    path = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def png(rgb):
    """A 256 x 256 PNG of one colour."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = (b"\0" + bytes(rgb) * 256) * 256
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 256, 256, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def sensors(props):
    """1024 points on a 32 x 32 grid around LAT, LON; props(i) gives each one's properties."""
    features = [{"type": "Feature",
                 "geometry": {"type": "Point", "coordinates": [round(LON + (i % 32 - 16) * 0.001, 6),
                                                               round(LAT + (i // 32 - 16) * 0.001, 6)]},
                 "properties": dict(osmId=1000 + i, osmType="node", **props(i))} for i in range(1024)]
    body = json.dumps({"type": "FeatureCollection", "features": features}, separators=(",", ":"))
    return gzip.compress(body.encode(), 9, mtime=0)


osm = "tile.openstreetmap.org/"
put(osm + "0/0/0.png", png((170, 211, 223)))
# The four zoom-16 tiles that meet near LAT, LON.
for (x, y), rgb in zip([(10481, 25330), (10482, 25330), (10481, 25331), (10482, 25331)],
                       [(242, 239, 233), (224, 223, 223), (200, 250, 204), (255, 255, 255)]):
    put(osm + f"16/{x}/{y}.png", png(rgb))
put("basemap.nationalmap.gov/arcgis/rest/services/USGSTopo/MapServer/tile/0/0/0", png((222, 214, 190)))

put("data.dontgetflocked.com/cameras.geojson.gz", sensors(lambda i: {
    "brand": "Flock Safety" if i % 4 else "Other Plates", "operator": "Sample Police",
    "direction": str(i * 45 % 360), "surveillance:type": "ALPR"}))
put("data.example/road-sensors.geojson.gz", sensors(lambda i: {
    "kind": ("speed", "red", "gunshot", "camera")[i % 4], "direction": str(i * 90 % 360)}))

apk = os.path.join(ROOT, "downloads.example/veltaza/dist/Veltaza.apk")
os.makedirs(os.path.dirname(apk), exist_ok=True)
with zipfile.ZipFile(apk, "w") as z:
    z.writestr(zipfile.ZipInfo("AndroidManifest.xml", (1980, 1, 1, 0, 0, 0)),
               '<manifest package="app.veltaza" android:versionCode="62"/>\n')
