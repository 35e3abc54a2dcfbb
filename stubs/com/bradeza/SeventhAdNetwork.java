// Stand-in for an ad service's network wrapper (ad services are not rebuilt): it shows no ad.
package com.bradeza;

class SeventhAdNetwork extends AdNetwork {
}
