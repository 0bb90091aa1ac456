#!/usr/bin/env bash
# Maven puts no AAR on a class path. For every G:A:jar:V that fails to resolve, this fetches the
# AAR G:A:V, and installs its classes.jar in the local repository as the jar of the same coordinates,
# with a copy of the AAR's POM whose <type>aar</type> lines are removed. Repeats until all resolve.
# An AAR library whose jar resolved gets its AAR fetched beside the jar, for scripts/resources.sh.
set -u
cd "$(dirname "$0")/.."
self="app.chatcomponent:chat-component"
repo=$(mvn -B -q help:evaluate -Dexpression=settings.localRepository -DforceStdout 2>/dev/null | sed "s/\x1b\[[0-9;]*m//g")
[ -d "$repo" ] || repo="$HOME/.m2/repository"
work=$(mktemp -d)
for round in $(seq 1 60); do
  if mvn -B -q -U dependency:resolve dependency:resolve-plugins >"$work/out" 2>&1; then
    # A registry may serve an AAR library's jar too (Glide's, without its R): its AAR still brings the resources.
    mvn -B -q dependency:build-classpath -Dmdep.outputFile="$work/cp" >/dev/null 2>&1
    for jar in $(tr ':' '\n' <"$work/cp"); do
      [ ! -f "${jar%.jar}.aar" ] && grep -qs '<packaging>aar</packaging>' "${jar%.jar}.pom" || continue
      IFS=/ read -r -a part <<<"${jar#$repo/}"; n=${#part[@]}
      g=$(IFS=.; echo "${part[*]:0:n-3}")
      mvn -B -q dependency:get -Dartifact="$g:${part[n-3]}:${part[n-2]}:aar" -Dtransitive=false >/dev/null 2>&1
    done
    echo "dependencies resolved (round $round)"; rm -rf "$work"; exit 0
  fi
  missing=$(grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[A-Za-z0-9_.-]+' "$work/out" | grep -v "^$self:" | sort -u)
  if [ -z "$missing" ]; then cat "$work/out"; echo "cannot resolve dependencies" >&2; exit 1; fi
  for m in $missing; do
    IFS=: read -r g a _ v <<<"$m"
    echo "installing AAR classes of $g:$a:$v"
    mvn -B -q dependency:get -Dartifact="$g:$a:$v:aar" -Dtransitive=false >"$work/get" 2>&1 || { cat "$work/get"; exit 1; }
    dir="$repo/${g//.//}/$a/$v"
    rm -rf "$work/x" && mkdir -p "$work/x" && unzip -q -o "$dir/$a-$v.aar" -d "$work/x"
    [ -f "$work/x/classes.jar" ] || (cd "$work/x" && mkdir -p empty && jar cf classes.jar -C empty .)
    sed -e 's#<type>aar</type>##' "$dir/$a-$v.pom" >"$work/pom.xml"
    mvn -B -q install:install-file -Dfile="$work/x/classes.jar" -DpomFile="$work/pom.xml" \
      -DgroupId="$g" -DartifactId="$a" -Dversion="$v" -Dpackaging=jar >"$work/inst" 2>&1 || { cat "$work/inst"; exit 1; }
  done
done
echo "gave up after 60 rounds" >&2; exit 1
