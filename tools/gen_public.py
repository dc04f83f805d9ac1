#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml from R.java.

R.java (the first commit's, hand-kept) fixes every resource's numeric value. aapt must give the
same values, so each resource that res/ holds and R.java names is pinned in public.xml; every id
that a layout creates with @+id/ is declared in ids.xml first, as aapt can only pin declared ids.
Run it after adding or removing a resource: python3 tools/gen_public.py
"""
import os, re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/obrelin/customerservice/R.java")


def r_values():
    values, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1).split("_")[0]  # id_2 holds the ids
            continue
        m = re.search(r"static final int (\w+) = (\d+);", line)
        if m and kind != "styleable":
            values[(kind, m.group(1))] = int(m.group(2))
    return values


def held():
    found = set()
    for folder in sorted(os.listdir(RES)):
        base = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            if base == "values":
                if name in ("public.xml", "ids.xml"):
                    continue
                text = open(path, encoding="utf-8").read()
                for tag, res in re.findall(r'<(string|color|dimen|style|integer|bool|array|string-array)\s+name="([\w.]+)"', text):
                    found.add((tag.replace("string-array", "array"), res))
                for kind, res in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
                    found.add((kind, res))
            else:
                found.add((base, os.path.splitext(os.path.splitext(name)[0])[0]))
                if name.endswith(".xml"):
                    for res in re.findall(r'@\+id/(\w+)', open(path, encoding="utf-8").read()):
                        found.add(("id", res))
    return found


def main():
    values = r_values()
    present = held()
    ids = sorted(name for kind, name in present if kind == "id" and (kind, name) in values)
    with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/gen_public.py -->\n<resources>\n')
        for name in ids:
            f.write(f'    <item type="id" name="{name}"/>\n')
        f.write("</resources>\n")
    pinned = sorted((v, k) for k, v in values.items() if k in present)
    with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/gen_public.py: the values R.java gives -->\n<resources>\n')
        for value, (kind, name) in pinned:
            f.write(f'    <public type="{kind}" name="{name}" id="0x{value:08x}"/>\n')
        f.write("</resources>\n")


main()
