"""Writes R.java classes from aapt's R.txt: the app's own packages get every symbol, each library
package only the symbols of its own R.txt (with the app's values), which keeps javac's work small."""
import collections
import os
import sys


def read(path):
    table = collections.OrderedDict()
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                table.setdefault(parts[1], collections.OrderedDict())[parts[2]] = (parts[0], parts[3].strip())
    return table


def write(out, package, table, only=None):
    lines = ["package %s;" % package, "", "public final class R {"]
    for kind, symbols in table.items():
        wanted = [(n, v) for n, v in symbols.items() if only is None or n in only.get(kind, ())]
        if not wanted:
            continue
        lines.append("  public static final class %s {" % kind)
        for name, (jtype, value) in wanted:
            lines.append("    public static final %s %s = %s;" % (jtype, name, value))
        lines.append("  }")
    lines.append("}")
    folder = os.path.join(out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write("\n".join(lines) + "\n")


def main():
    full, out, rest = sys.argv[1], sys.argv[2], sys.argv[3:]
    split = rest.index("--")
    own, libraries = rest[:split], rest[split + 1:]
    table = read(full)
    for package in own:
        write(out, package, table)
    wanted = collections.OrderedDict()
    for entry in libraries:
        package, path = entry.split(":", 1)
        if package not in own:
            only = wanted.setdefault(package, collections.defaultdict(set))
            for kind, symbols in read(path).items():
                only[kind].update(symbols)
    for package, only in wanted.items():
        write(out, package, table, only)


main()
